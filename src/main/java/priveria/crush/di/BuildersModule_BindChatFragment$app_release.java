/*
 * Registers ChatFragment for fragment injection. It installs the subcomponent named in the
 * annotation and binds that subcomponent's builder into a map keyed by ChatFragment.class.
 */
package priveria.crush.di;

import android.support.v4.app.Fragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

import priveria.crush.architecture.fragments.main.ChatFragment;

@dagger.Module(subcomponents = BuildersModule_BindChatFragment$app_release.ChatFragmentSubcomponent.class)
public abstract class BuildersModule_BindChatFragment$app_release {
  private BuildersModule_BindChatFragment$app_release() {}

  @Binds
  @IntoMap
  @FragmentKey(ChatFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      ChatFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface ChatFragmentSubcomponent extends AndroidInjector<ChatFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ChatFragment> {}
  }
}
