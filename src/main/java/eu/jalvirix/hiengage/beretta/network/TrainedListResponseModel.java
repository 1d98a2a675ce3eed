/*
 * Models a list of trained shooters with error, success and cached flags. Each TrainedShooter
 * carries contact details, chat and permission flags, an unread message counter, and a display
 * name and image. Getters return fields unchanged, so any of them may be null; only unreadMessages
 * has a starting value and a setter.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.List;

public class TrainedListResponseModel {
    public boolean cached;

    Response response;
    String error;
    Boolean success;

    public TrainedListResponseModel.Response getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public Boolean isSuccess() {
        return success;
    }

    public static class Response {
        List<TrainedShooter> shooters;

        public List<TrainedShooter> getShooters() {
            // Returns null when the list is missing; no empty fallback is applied.
            return shooters;
        }
    }

    public static class TrainedShooter {
        Long id;
        String email, mobilePhoneNumber;
        String name, surname, phoneNumber, address, nation;
        Boolean isChatEnabled, isPermissionEnabled;

        /**
         * Starts at 0 for instances built with the constructor. setUnreadMessages stores a null
         * argument unchanged.
         */
        Integer unreadMessages = 0;
        String userName, userImage;

        /**
         * Sets only the email, which leaves id and every other field except the counter null.
         */
        public TrainedShooter(String email) {
            this.email = email;
        }

        public Long getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }

        public String getMobilePhoneNumber() {
            return mobilePhoneNumber;
        }

        public String getName() {
            return name;
        }

        public String getSurname() {
            return surname;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getAddress() {
            return address;
        }

        public String getNation() {
            return nation;
        }

        public Boolean isChatEnabled() {
            return isChatEnabled;
        }

        public Integer getUnreadMessages() {
            return unreadMessages;
        }

        public void setUnreadMessages(Integer unreadMessages) {
            this.unreadMessages = unreadMessages;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserImage() {
            return userImage;
        }

        /**
         * Returns isPermissionEnabled under a different name.
         */
        public Boolean getPrivacyStatus() {
            return isPermissionEnabled;
        }
    }
}
