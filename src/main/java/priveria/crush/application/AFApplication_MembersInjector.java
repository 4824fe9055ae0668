/*
 * Builds an injector from two providers and, in injectMembers, pulls one
 * DispatchingAndroidInjector from each and assigns it to the matching field of AFApplication. The
 * providers are only stored at construction; they are called at injection time. Whatever they
 * return then is what the Application keeps.
 */
package priveria.crush.application;

import android.app.Activity;
import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Fills the two dispatching-injector fields of AFApplication. DaggerAppComponent calls the static
 * methods directly when it injects the Application.
 */
public final class AFApplication_MembersInjector implements MembersInjector<AFApplication> {
  /**
   * Called only inside injectMembers, once per call.
   */
  private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Fragment>>
      fragmentDispatchingAndroidInjectorProvider;

  public AFApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider) {
    this.activityInjectorProvider = activityInjectorProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
  }

  /**
   * Gives the same result as the constructor.
   */
  public static MembersInjector<AFApplication> create(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider) {
    return new AFApplication_MembersInjector(
        activityInjectorProvider, fragmentDispatchingAndroidInjectorProvider);
  }

  @Override
  public void injectMembers(AFApplication instance) {
    injectActivityInjector(instance, activityInjectorProvider.get());
    injectFragmentDispatchingAndroidInjector(instance, fragmentDispatchingAndroidInjectorProvider.get());
  }

  /**
   * Kotlin exposes the backing field of a public lateinit property, so it is assigned directly.
   */
  public static void injectActivityInjector(
      AFApplication instance, DispatchingAndroidInjector<Activity> activityInjector) {
    // Overwrites any earlier value, so a second injection replaces the injector with whatever the
    // provider returns that time.
    instance.activityInjector = activityInjector;
  }

  public static void injectFragmentDispatchingAndroidInjector(
      AFApplication instance,
      DispatchingAndroidInjector<Fragment> fragmentDispatchingAndroidInjector) {
    instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjector;
  }
}
