/*
 * Serializable vehicle record filled by Gson from JSON keys of the same names. Its equals,
 * hashCode and toString cover all fifteen properties, and equals and hashCode agree field by
 * field, so two instances parsed from identical JSON match as map keys and in set lookups.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VehicleEntity : Serializable {
    @SerializedName("otaId")
    var otaId: Long = 0L

    /**
     * Has no default value: reading id before it is assigned throws
     * UninitializedPropertyAccessException, and equals, hashCode and toString all read it.
     */
    @SerializedName("id")
    lateinit var id: String

    @SerializedName("name")
    var name: String? = null

    @SerializedName("plate")
    var plate: String? = null

    @SerializedName("brand")
    var brand: String? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("vin")
    var vin: String? = null

    @SerializedName("engine")
    var engine: String? = null

    /**
     * Stays false when the key is missing from the JSON.
     */
    @SerializedName("keylessStart")
    var keylessStart: Boolean = false

    @SerializedName("model")
    var model: String? = null

    @SerializedName("year")
    var year: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("company")
    var company: String? = null

    @SerializedName("ownership")
    var ownership: String? = null

    /**
     * Compared with ArrayList equality, so schedule order matters and each KeySchedule's own
     * equality decides whether two vehicles match.
     */
    @SerializedName("schedules")
    var schedules: ArrayList<KeySchedule>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // The is check also accepts subclasses of VehicleEntity.
        if (other !is VehicleEntity)
            return false

        // Fields are compared in declaration order and the first mismatch returns false; nullable
        // fields use ==, so two nulls count as equal.
        if (otaId != other.otaId) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (plate != other.plate) return false
        if (brand != other.brand) return false
        if (image != other.image) return false
        if (vin != other.vin) return false
        if (engine != other.engine) return false
        if (keylessStart != other.keylessStart) return false
        if (model != other.model) return false
        if (year != other.year) return false
        if (status != other.status) return false
        if (company != other.company) return false
        if (ownership != other.ownership) return false
        if (schedules != other.schedules) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier fold: each step multiplies the running result by 31 and adds the
        // next field's hash, with null adding 0. For example, if otaId hashes to 5 and id to 2,
        // the result after two steps is 31*5+2 = 157, and Int arithmetic wraps on overflow.
        var result = otaId.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (plate?.hashCode() ?: 0)
        result = 31 * result + (brand?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (vin?.hashCode() ?: 0)
        result = 31 * result + (engine?.hashCode() ?: 0)
        // The Boolean adds 1 or 0, matching the equals check on keylessStart.
        result = 31 * result + (if (keylessStart) 1 else 0)
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + (year?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (company?.hashCode() ?: 0)
        result = 31 * result + (ownership?.hashCode() ?: 0)
        // The list's hash depends on element order and on each KeySchedule's hash.
        result = 31 * result + (schedules?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Lists every field in constructor-like form, and null values print as "null".
        return "VehicleEntity(otaId=$otaId, id=$id, name=$name, plate=$plate, brand=$brand, image=$image, vin=$vin, engine=$engine, keylessStart=$keylessStart, model=$model, year=$year, status=$status, company=$company, ownership=$ownership, schedules=$schedules)"
    }
}
