/*
 * Models a list of trainers with error and success flags. Each Trainer holds contact details, chat
 * and permission flags, an unread message counter, and a display name and image. Apart from the
 * counter, getters return fields unchanged and may yield null.
 */
package eu.jalvirix.hiengage.beretta.network;

import java.util.List;

public class TrainerListResponseModel {
    Response response;
    String error;
    Boolean success;

    public TrainerListResponseModel.Response getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public Boolean isSuccess() {
        return success;
    }

    public static class Response {
        List<Trainer> trainers;

        public List<Trainer> getTrainers() {
            return trainers;
        }
    }

    public static class Trainer {
        Long id;
        String email, mobilePhoneNumber;
        String name, surname;
        Boolean isChatEnabled, isPermissionEnabled;

        /**
         * Sets only the email; the other fields stay null and the counter starts at 0.
         */
        public Trainer(String email) {
            this.email = email;
        }

        Integer unreadMessages = 0;

        String userName, userImage;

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

        public Boolean isChatEnabled() {
            return isChatEnabled;
        }

        /**
         * The getter and the setter lock the same Trainer instance, so a count set on one thread
         * is seen by another thread reading through getUnreadMessages.
         */
        public synchronized Integer getUnreadMessages() {
            return unreadMessages;
        }

        public synchronized void setUnreadMessages(Integer unreadMessages) {
            // Maps null to 0, so once set through this method the counter never reads back as
            // null.
            this.unreadMessages = unreadMessages != null ? unreadMessages : 0;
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
