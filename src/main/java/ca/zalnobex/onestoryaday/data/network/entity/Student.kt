/*
 * Holds a student's profile as a data-binding observable. Each property setter stores the new
 * value and then notifies bound views through its generated BR id, so layouts refresh whenever a
 * whole property is replaced.
 */
package ca.zalnobex.onestoryaday.data.network.entity

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import ca.zalnobex.onestoryaday.BR

class Student : BaseObservable() {

    data class Name(
        var firstName: String?,
        var lastName: String?
    )

    data class Address(
        var addressStreet: String?,
        var addressExtended: String?,
        var addressLocality: String?,
        var addressRegion: String?,
        var addressPostalCode: String?,
        var addressCountry: String?
    )

    @get:Bindable
    var address: Address? = null
        set(value) {
            field = value
            // Only reassigning address sends a notification. Changing a field inside the existing
            // Address object, whose fields are var, sends no change event; the same holds for
            // Name.
            notifyPropertyChanged(BR.address)
        }

    @get:Bindable
    var email: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.email)
        }

    @get:Bindable
    var enrollments: List<Int>? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.enrollments)
        }

    @get:Bindable
    var name: Name? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.name)
        }

    @get:Bindable
    var username: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.username)
        }
}
