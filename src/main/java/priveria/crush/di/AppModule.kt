package priveria.crush.di

import android.content.Context
import dagger.Module
import dagger.Provides
import priveria.crush.utilities.helpers.NetworkUtil
import priveria.crush.utilities.managers.BaseAccountManager

/**
 * Unscoped: the AppModule_*Factory classes call these on every get(), so each call builds a new
 * instance.
 */
@Module
class AppModule {

    @Provides
    fun provideBaseAccountManager(context: Context): BaseAccountManager = BaseAccountManager(context)

    @Provides
    fun provideNetworkUtil(context: Context): NetworkUtil = NetworkUtil(context)
}
