/*
 * Serializable record of a document's id, file name, MIME type and extension, all as strings.
 */
package com.garlevio.dsapi.v1.type;

import java.io.Serializable;

public class DsApiDocumentInfo implements Serializable {
    public String id;
    public String fileName;
    public String mimeType;
    public String extension;
}
