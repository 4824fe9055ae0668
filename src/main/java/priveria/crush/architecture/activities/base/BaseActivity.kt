package priveria.crush.architecture.activities.base

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import dagger.android.AndroidInjection
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.support.HasSupportFragmentInjector
import javax.inject.Inject
import priveria.crush.architecture.activities.main.AFCrushActivity

/**
 * Activities bound in DaggerAppComponent (MainActivity, MessageActivity) extend this. It injects
 * itself before super.onCreate, and its fragment injector serves their fragments (ChatFragment).
 */
@SuppressLint("Registered")
open class BaseActivity : AFCrushActivity(), HasActivityInjector, HasSupportFragmentInjector {

    @Inject
    lateinit var activityInjector: DispatchingAndroidInjector<Activity>

    @Inject
    lateinit var fragmentDispatchingAndroidInjector: DispatchingAndroidInjector<Fragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate, so restored fragments find the injector when they attach.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun activityInjector(): DispatchingAndroidInjector<Activity> = activityInjector

    override fun supportFragmentInjector(): DispatchingAndroidInjector<Fragment> = fragmentDispatchingAndroidInjector
}
