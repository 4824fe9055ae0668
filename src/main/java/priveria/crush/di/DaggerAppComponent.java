/*
 * Builds the app's injection graph and fills the application's dispatching injectors.
 * Builder.build requires an Application, and then initialize creates one provider per
 * subcomponent, each of which returns a fresh builder on every get. inject(AFApplication) stores
 * an activity dispatcher over a two-entry map (MainActivity, MessageActivity) and a fragment
 * dispatcher over a one-entry map (ChatFragment). When a dispatcher injects one of those types,
 * the library takes a builder from the provider, seeds it with the instance, builds the
 * subcomponent and calls its inject.
 */
package priveria.crush.di;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import priveria.crush.application.AFApplication;
import priveria.crush.application.AFApplication_MembersInjector;
import priveria.crush.architecture.activities.base.BaseActivity_MembersInjector;
import priveria.crush.architecture.activities.chat.MessageActivity;
import priveria.crush.architecture.activities.main.MainActivity;
import priveria.crush.architecture.fragments.main.ChatFragment;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Set in initialize, which the constructor calls, so this is non-null on any instance made
   * through Builder.
   */
  private Provider<BuildersModule_BindMainActivity$app_release.MainActivitySubcomponent.Builder>
      mainActivitySubcomponentBuilderProvider;

  private Provider<BuildersModule_BindMessageActivity$app_release.MessageActivitySubcomponent.Builder>
      messageActivitySubcomponentBuilderProvider;

  private Provider<BuildersModule_BindChatFragment$app_release.ChatFragmentSubcomponent.Builder>
      chatFragmentSubcomponentBuilderProvider;

  private DaggerAppComponent(DaggerAppComponent.Builder builder) {
    initialize(builder);
  }

  public static AppComponent.Builder builder() {
    return new DaggerAppComponent.Builder();
  }

  /**
   * Built anew on each call, so every dispatcher gets its own map. The raw Provider casts let the
   * specific builder providers go in as providers of the wildcard factory type.
   */
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getActivityInjectorFactories() {
    return MapBuilder
        .<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
            newMapBuilder(2)
        .put(MainActivity.class, (Provider) mainActivitySubcomponentBuilderProvider)
        .put(MessageActivity.class, (Provider) messageActivitySubcomponentBuilderProvider)
        .build();
  }

  /**
   * Returns a new dispatcher on each call, so the application and each injected activity hold
   * distinct dispatcher objects over equal maps.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getActivityInjectorFactories());
  }

  private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
      getFragmentInjectorFactories() {
    // Only one fragment type is mapped, so a fixed single-entry map is used, and a fragment of any
    // other class has no factory here.
    return Collections
        .<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
            singletonMap(ChatFragment.class, (Provider) chatFragmentSubcomponentBuilderProvider);
  }

  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getFragmentInjectorFactories());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final DaggerAppComponent.Builder builder) {
    // Each get returns a new builder, so two activity instances being injected never share a
    // builder.
    this.mainActivitySubcomponentBuilderProvider =
        new Provider<BuildersModule_BindMainActivity$app_release.MainActivitySubcomponent.Builder>() {
          @Override
          public BuildersModule_BindMainActivity$app_release.MainActivitySubcomponent.Builder get() {
            return new MainActivitySubcomponentBuilder();
          }
        };
    this.messageActivitySubcomponentBuilderProvider =
        new Provider<BuildersModule_BindMessageActivity$app_release.MessageActivitySubcomponent.Builder>() {
          @Override
          public BuildersModule_BindMessageActivity$app_release.MessageActivitySubcomponent.Builder get() {
            return new MessageActivitySubcomponentBuilder();
          }
        };
    this.chatFragmentSubcomponentBuilderProvider =
        new Provider<BuildersModule_BindChatFragment$app_release.ChatFragmentSubcomponent.Builder>() {
          @Override
          public BuildersModule_BindChatFragment$app_release.ChatFragmentSubcomponent.Builder get() {
            return new ChatFragmentSubcomponentBuilder();
          }
        };
  }

  /**
   * The application is filled in place, and nothing is returned to the caller.
   */
  @Override
  public void inject(AFApplication application) {
    injectAFApplication(application);
  }

  /**
   * Both fields receive freshly built dispatchers, and the method returns the same instance it was
   * given.
   */
  private AFApplication injectAFApplication(AFApplication instance) {
    AFApplication_MembersInjector.injectActivityInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    AFApplication_MembersInjector.injectFragmentDispatchingAndroidInjector(
        instance, getDispatchingAndroidInjectorOfFragment());
    return instance;
  }

  private final class MainActivitySubcomponentBuilder
      extends BuildersModule_BindMainActivity$app_release.MainActivitySubcomponent.Builder {
    private MainActivity seedInstance;

    /**
     * For example, seedInstance(activity) followed by build() yields a subcomponent, while calling
     * build() first throws IllegalStateException naming MainActivity's canonical class name.
     */
    @Override
    public BuildersModule_BindMainActivity$app_release.MainActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            MainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MainActivity instance) {
      // A null activity is rejected here with a NullPointerException, so the null check in build
      // only catches a missing call.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class MessageActivitySubcomponentBuilder
      extends BuildersModule_BindMessageActivity$app_release.MessageActivitySubcomponent.Builder {
    /**
     * Holds the activity only until build, and the subcomponent built from this builder keeps no
     * reference to it.
     */
    private MessageActivity seedInstance;

    @Override
    public BuildersModule_BindMessageActivity$app_release.MessageActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            MessageActivity.class.getCanonicalName() + " must be set");
      }
      return new MessageActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MessageActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class ChatFragmentSubcomponentBuilder
      extends BuildersModule_BindChatFragment$app_release.ChatFragmentSubcomponent.Builder {
    private ChatFragment seedInstance;

    @Override
    public BuildersModule_BindChatFragment$app_release.ChatFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            ChatFragment.class.getCanonicalName() + " must be set");
      }
      return new ChatFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ChatFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * The constructor ignores the builder, so the seeded activity is not kept, and inject acts only
   * on the activity passed to it.
   */
  private final class MainActivitySubcomponentImpl
      implements BuildersModule_BindMainActivity$app_release.MainActivitySubcomponent {
    private MainActivitySubcomponentImpl(
        MainActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }

    /**
     * Gives the activity the same two kinds of dispatcher as the application, each newly built
     * over the same class-to-builder maps.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      BaseActivity_MembersInjector.injectActivityInjector(
          instance, getDispatchingAndroidInjectorOfActivity());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      return instance;
    }
  }

  private final class MessageActivitySubcomponentImpl
      implements BuildersModule_BindMessageActivity$app_release.MessageActivitySubcomponent {
    private MessageActivitySubcomponentImpl(
        MessageActivitySubcomponentBuilder builder) {
    }

    @Override
    public void inject(MessageActivity activity) {
      injectMessageActivity(activity);
    }

    /**
     * Same effect as the MainActivity path; the two differ only in the type they accept.
     */
    private MessageActivity injectMessageActivity(MessageActivity instance) {
      BaseActivity_MembersInjector.injectActivityInjector(
          instance, getDispatchingAndroidInjectorOfActivity());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
          instance, getDispatchingAndroidInjectorOfFragment());
      return instance;
    }
  }

  private final class ChatFragmentSubcomponentImpl
      implements BuildersModule_BindChatFragment$app_release.ChatFragmentSubcomponent {
    private ChatFragmentSubcomponentImpl(
        ChatFragmentSubcomponentBuilder builder) {
    }

    /**
     * Writes nothing, so injecting a ChatFragment through the dispatcher builds and seeds a
     * subcomponent but leaves the fragment unchanged.
     */
    @Override
    public void inject(ChatFragment fragment) {
    }
  }

  private static final class Builder implements AppComponent.Builder {
    private Application application;

    @Override
    public AppComponent build() {
      // build fails with IllegalStateException unless application(...) was called, and
      // application(null) already fails earlier with a NullPointerException.
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    @Override
    public DaggerAppComponent.Builder application(Application application) {
      this.application = Preconditions.checkNotNull(application);
      // Returns this so that application(...) and build() can be chained.
      return this;
    }
  }
}
