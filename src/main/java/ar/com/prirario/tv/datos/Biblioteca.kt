package ar.com.prirario.tv.datos

import org.json.JSONArray
import org.json.JSONObject

/** Los objetos del arreglo, en orden; vacío si el arreglo es null. */
internal fun JSONArray?.objetos(): List<JSONObject> {
    if (this == null) return emptyList()
    // getJSONObject throws JSONException when an element is not an object.
    return (0 until length()).map { getJSONObject(it) }
}
