/*
 * Holds a popup URL and a window-open parameter string as public fields.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiProviderStart {
    public String popupUrl;

    public String windowOpenParams;

}
