/*
 * Adds MessageActivity to the activity injector map. It installs the listed subcomponent, whose
 * builder is keyed by MessageActivity.class and acts as the factory that builds an injector for
 * each MessageActivity.
 */
package priveria.crush.di;

import android.app.Activity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

import priveria.crush.architecture.activities.chat.MessageActivity;

@dagger.Module(subcomponents = BuildersModule_BindMessageActivity$app_release.MessageActivitySubcomponent.class)
public abstract class BuildersModule_BindMessageActivity$app_release {
  private BuildersModule_BindMessageActivity$app_release() {}

  @Binds
  @IntoMap
  @ActivityKey(MessageActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      MessageActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface MessageActivitySubcomponent extends AndroidInjector<MessageActivity> {
    /**
     * Declared abstract so the component can supply a concrete builder that implements
     * seedInstance and build.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MessageActivity> {}
  }
}
