/*
 * Declares only abstract lookups, which subclasses implement. registerPolymorphic receives a
 * kotlinx PolymorphicModuleBuilder, and the three finders return nullable results that callers
 * must handle.
 */
package serialization.core

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.PolymorphicModuleBuilder

/**
 * Looks up contextual and polymorphic serializers registered for classes.
 */
abstract class SerializersModuleScope {
    abstract fun registerPolymorphic(builder: PolymorphicModuleBuilder<*>)
    /**
     * typeArgumentsSerializers defaults to an empty list for lookups of classes without type
     * arguments.
     */
    abstract fun getContextual(kClass: KClass<*>, typeArgumentsSerializers: List<KSerializer<*>> = emptyList()): KSerializer<*>?

    abstract fun findPolymorphicSerializer(baseClass: KClass<*>, serializedClassName: String): DeserializationStrategy<out Any?>?
    abstract fun findPolymorphicDefault(baseClass: KClass<*>, value: Any): SerializationStrategy<*>?
}
