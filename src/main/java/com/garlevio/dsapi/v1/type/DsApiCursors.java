package com.garlevio.dsapi.v1.type;

public class DsApiCursors {
    public Long beforeId;
    public Long afterId;
}
