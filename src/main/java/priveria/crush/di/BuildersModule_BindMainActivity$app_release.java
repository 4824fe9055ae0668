/*
 * Makes MainActivity injectable through the activity map. This module installs its subcomponent
 * and enters the subcomponent's builder in the map under MainActivity.class.
 */
package priveria.crush.di;

import android.app.Activity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

import priveria.crush.architecture.activities.main.MainActivity;

@dagger.Module(subcomponents = BuildersModule_BindMainActivity$app_release.MainActivitySubcomponent.class)
public abstract class BuildersModule_BindMainActivity$app_release {
  /**
   * The class is abstract with a private constructor, so it is never instantiated and only carries
   * binding declarations.
   */
  private BuildersModule_BindMainActivity$app_release() {}

  @Binds
  @IntoMap
  @ActivityKey(MainActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      MainActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MainActivity> {}
  }
}
