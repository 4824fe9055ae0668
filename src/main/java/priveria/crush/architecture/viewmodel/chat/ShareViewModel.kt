/*
 * Holds one shared Boolean LiveData. setChange must run on the main thread, and calling it without
 * an argument stores null.
 */
package priveria.crush.architecture.viewmodel.chat

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class ShareViewModel : ViewModel() {
    var isChangeDiscover: MutableLiveData<Boolean> = MutableLiveData()

    fun setChange(isDicover: Boolean? = null) {
        isChangeDiscover.value = isDicover
    }
}
