package com.garlevio.dsapi.v1.type;

import java.util.ArrayList;

/**
 * Data object for the supported document type retrieval response
 */
public class DsApiSupportedDocumentTypes {
    /**
     * Valid mimeType values of documents that may be uploaded
     * (e.g. [application/pdf, application/msword, etc.])
     */
    public ArrayList<String> mimeTypes;
    /** Valid file extensions that may be uploaded (e.g. [pdf, doc, etc.]) */
    public ArrayList<String> fileExtensions;
}
