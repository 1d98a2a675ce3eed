/*
 * Maps each key to an insertion-ordered set of values, so a value repeated under one key is stored
 * once. Both set and putAll create a key's set on first use and then add to it, while get returns
 * null for a key never added. The nested serializer writes the data as a map of sets and rebuilds
 * it through the private constructor, which adds each entry back with putAll.
 */
package com.twilio.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A simple, non-thread safe multi map
 */
@Serializable(with = MultiMap.MultiMapSerializer::class)
internal class MultiMap<K, V> {
    private val map: MutableMap<K, MutableSet<V>>
        get() {
            return field
        }

    constructor() {
        map = LinkedHashMap<K, MutableSet<V>>()
    }

    @Suppress("DefaultLocale")
    override fun toString(): String {
        return map.toString()
    }

    operator fun get(key: K): Set<V>? {
        return map[key]
    }

    operator fun set(key: K, value: V) {
        putAll(key, listOf(value))
    }

    fun putAll(key: K, values: Collection<V>) {
        // For example, putAll("a", listOf("x", "x", "y")) on an empty map creates the set for "a"
        // and leaves {a=[x, y]}.
        val set = map[key] ?: mutableSetOf<V>().run {
            map[key] = this
            this
        }

        set.addAll(values)
    }

    private constructor(data: Map<K, Set<V>>) {
        map = mutableMapOf()
        data.entries.forEach { (key, value) -> putAll(key, value) }
    }

    class MultiMapSerializer<K, V>(
        keySerializer: KSerializer<K>,
        valueSerializer: KSerializer<V>
    ) : KSerializer<MultiMap<K, V>> {

        private val serializer = MapSerializer(keySerializer, SetSerializer(valueSerializer))
        override val descriptor: SerialDescriptor = serializer.descriptor

        override fun serialize(encoder: Encoder, value: MultiMap<K, V>) =
            encoder.encodeSerializableValue(serializer, (value.map as Map<K, Set<V>>))

        override fun deserialize(decoder: Decoder): MultiMap<K, V> =
            MultiMap(decoder.decodeSerializableValue(serializer))
    }

}
