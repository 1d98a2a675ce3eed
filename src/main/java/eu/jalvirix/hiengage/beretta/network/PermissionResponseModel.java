/*
 * Holds a permission reply: success flag, error text, trainer permission, profile info and
 * email-report setting, the last three in static nested classes. Getters return fields unchanged,
 * so unset Booleans and nested objects come back null. Only getProfile_image substitutes a
 * default, an empty string.
 */
package eu.jalvirix.hiengage.beretta.network;

public class PermissionResponseModel {

        Boolean success;
        PermissionType permissions;
        InfoType info;
        String error;
        Settings settings;

        public Settings getSettings() {
                return settings;
        }

        public InfoType getInfo() {
                return info;
        }

        /**
         * Returns the boxed field; using a null result directly as a condition unboxes it and
         * throws NullPointerException.
         */
        public Boolean isSuccess() {
                return success;
        }

        public String getError() {
                return error;
        }

        public PermissionType getPermissions() {
                return permissions;
        }

        public static class InfoType {
                String profile_image;
                String display_name;
                String shot_count;

                public String getProfile_image() {
                        // A missing image gives an empty string, so callers never see null from
                        // this getter.
                        return profile_image == null ? "": profile_image;
                }

                public String getDisplay_name() {
                        return display_name;
                }

                public String getShot_count() {
                        return shot_count;
                }
        }

        public static class Settings {
                Boolean send_email_report;

                public Boolean getSend_email_report() {
                        return send_email_report;
                }
        }

        public static class PermissionType {
                Boolean trainer;

                public Boolean getTrainer() {
                        return trainer;
                }
        }
}
