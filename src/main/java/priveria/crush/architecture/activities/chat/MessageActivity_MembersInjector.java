/*
 * Fills the same two injector fields on a MessageActivity by delegating to the BaseActivity
 * injector's static setters. Those setters accept a BaseActivity, so MessageActivity must be a
 * subtype of it. This class writes nothing of its own, so a MessageActivity ends up with exactly
 * what a BaseActivity gets.
 */
package priveria.crush.architecture.activities.chat;

import android.app.Activity;
import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

import priveria.crush.architecture.activities.base.BaseActivity_MembersInjector;

public final class MessageActivity_MembersInjector implements MembersInjector<MessageActivity> {
  private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Fragment>>
      fragmentDispatchingAndroidInjectorProvider;

  public MessageActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider) {
    this.activityInjectorProvider = activityInjectorProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
  }

  /**
   * Only stores the providers and calls neither one, so no injector exists until injectMembers
   * runs.
   */
  public static MembersInjector<MessageActivity> create(
      Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider) {
    return new MessageActivity_MembersInjector(
        activityInjectorProvider, fragmentDispatchingAndroidInjectorProvider);
  }

  @Override
  public void injectMembers(MessageActivity instance) {
    // Each injectMembers call asks both providers again, and the values are not cached on this
    // object.
    BaseActivity_MembersInjector.injectActivityInjector(instance, activityInjectorProvider.get());
    BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
        instance, fragmentDispatchingAndroidInjectorProvider.get());
  }
}
