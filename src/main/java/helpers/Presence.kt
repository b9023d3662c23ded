package helpers

/** Text that is there: neither null nor empty. */
fun CharSequence?.isPresent(): Boolean = !isNullOrEmpty()

/** Text that is not there: null or empty. */
fun CharSequence?.isAbsent(): Boolean = isNullOrEmpty()

fun Map<*, *>?.isNullOrEmptyMap(): Boolean = this == null || isEmpty()
