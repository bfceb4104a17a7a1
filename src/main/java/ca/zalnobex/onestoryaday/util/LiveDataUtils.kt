package ca.zalnobex.onestoryaday.util

import androidx.databinding.BaseObservable
import androidx.databinding.Observable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A MutableLiveData that also emits its value again whenever one of the held object's bindable
 * properties changes, not only when the whole object is replaced.
 */
class PropertyAwareMutableLiveData<T : BaseObservable>(value: T) : MutableLiveData<T>(value) {

    private val callback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) = emit(this@PropertyAwareMutableLiveData.value)
    }

    init {
        value.addOnPropertyChangedCallback(callback)
    }

    override fun setValue(value: T?) {
        this.value?.removeOnPropertyChangedCallback(callback)
        value?.addOnPropertyChangedCallback(callback)
        emit(value)
    }

    private fun emit(value: T?) = super.setValue(value)
}

/**
 * A mediator whose value is [combine] of the latest values of this and [other], computed again
 * whenever either changes.
 */
fun <A, B, R> LiveData<A>.combineIntoMediator(other: LiveData<B>, combine: (A?, B?) -> R): MediatorLiveData<R> =
    MediatorLiveData<R>().apply {
        addSource(this@combineIntoMediator) { value = combine(it, other.value) }
        addSource(other) { value = combine(this@combineIntoMediator.value, it) }
    }

/**
 * Hands [observer] the first value only, then stops observing.
 */
fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: Observer<T>) {
    observe(owner, object : Observer<T> {
        override fun onChanged(t: T) {
            removeObserver(this)
            observer.onChanged(t)
        }
    })
}
