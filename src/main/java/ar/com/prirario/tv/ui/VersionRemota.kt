/*
 * Reads the "version" field of the portal's apk.json for the TV app; any network or JSON error is
 * thrown to the caller.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Portal
import ar.com.prirario.tv.datos.Red
import org.json.JSONObject

private fun versionRemota(): Int =
    JSONObject(Red.texto("${Portal.central}/instalar/apk.json?app=tv")).getInt("version")
