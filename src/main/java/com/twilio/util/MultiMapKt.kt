@file:JvmName("MultiMapKt")

package com.twilio.util

import io.ktor.http.Parameters
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Converts ktor [Parameters] into a [MultiMap]
 */
internal fun Parameters.toMultiMap(): MultiMap<String, String> {
    return MultiMap<String, String>().also { multiMap ->
        forEach { key, values ->
            multiMap.putAll(key, values)
        }
    }
}

/**
 * Converts [JsonObject] to a [MultiMap] only handles the
 * first nesting level and only converts to simple string maps.
 */
internal fun JsonObject.toMultiMap(): MultiMap<String, String> {
    return MultiMap<String, String>().also { multiMap ->
        this.forEach { (key, jsonPrimitive) ->
            multiMap[key] = jsonPrimitive.jsonPrimitive.content
        }
    }
}
