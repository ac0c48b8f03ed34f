/*
 * Describes one template field: name, label, control type, help text, load and save defaults,
 * display order, and required and shown flags.
 */
package com.garlevio.dsapi.v1.type;

public class DsApiPageTemplateField {
        public String name;
        public String label;
        public String controlType;
        public String helpText;
        public String loadDefaultValue;
        public String saveDefaultValue;
        public long displayOrder;
        public boolean isRequired;
        public boolean isShown;
        public String layout;
}
