package unnamed

class SlickVehicle(
	var id: String,
	val otaId: Long
) {

	/**
	 * Override the default java equals implementation to compare instances based upon the constructor parameter values.
	 */
	override fun equals(other: Any?): Boolean {
		return when {
			this === other -> true
			other !is SlickVehicle -> false
			else -> this.id == other.id && this.otaId == other.otaId
		}
	}

	/**
	 * id is a var and feeds the hash, so changing it after use as a HashSet element or HashMap key
	 * loses the entry.
	 */
	override fun hashCode(): Int {
		var result = id.hashCode()
		result = 31 * result + otaId.hashCode()
		return result

	}

	override fun toString() = "SlickVehicle(id=$id, otaId=$otaId)"
}
