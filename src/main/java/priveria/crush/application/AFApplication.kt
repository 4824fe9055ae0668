/*
 * Sets up app-wide services at process start. It builds the Dagger graph and injects this object's
 * two dispatching injectors, turns on Facebook app-event logging, and starts the Twitter SDK with
 * the configured API key and secret. The two override methods then give those injectors to
 * dagger.android, so activities and support fragments are injected through them.
 */
package priveria.crush.application

import android.app.Activity
import android.app.Application
import android.support.v4.app.Fragment
import android.util.Log

import com.facebook.appevents.AppEventsLogger
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig

import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.support.HasSupportFragmentInjector

import javax.inject.Inject

import priveria.crush.di.DaggerAppComponent
import priveria.crush.utilities.data.Constants

class AFApplication : Application(), HasActivityInjector, HasSupportFragmentInjector {

    @Inject
    lateinit var activityInjector: DispatchingAndroidInjector<Activity>

    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>

    override fun onCreate() {
        super.onCreate()
        // Must run before anything calls activityInjector() or supportFragmentInjector(). Both
        // fields are lateinit, so reading them earlier throws
        // UninitializedPropertyAccessException.
        DaggerAppComponent.builder().application(this).build().inject(this)
        AppEventsLogger.activateApp(this)

        // Initialize Twitter SDK
        val twitterConfig = TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig(Constants.twitterApiKey, Constants.twitterApiSecret))
                .debug(true)
                .build()
        // Twitter's API can be used only after this initialize call.
        Twitter.initialize(twitterConfig)
    }

    override fun activityInjector(): DispatchingAndroidInjector<Activity> = activityInjector

    override fun supportFragmentInjector(): DispatchingAndroidInjector<Fragment> = fragmentDispatchingAndroidInjector

}
