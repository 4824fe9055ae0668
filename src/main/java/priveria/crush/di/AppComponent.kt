package priveria.crush.di

import android.app.Application
import dagger.BindsInstance
import dagger.Component
import dagger.android.support.AndroidSupportInjectionModule
import priveria.crush.application.AFApplication

/**
 * DaggerAppComponent implements this by hand; no annotation processor runs, so the annotations
 * below only record the wiring it follows.
 */
@Component(modules = [
    AndroidSupportInjectionModule::class,
    AppModule::class,
    `BuildersModule_BindMainActivity$app_release`::class,
    `BuildersModule_BindMessageActivity$app_release`::class,
    `BuildersModule_BindChatFragment$app_release`::class
])
interface AppComponent {

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AppComponent
    }

    fun inject(application: AFApplication)
}
