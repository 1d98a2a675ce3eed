/*
 * Returns the list of participants for the given user.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.services;

import eu.jalvirix.hiengage.beretta.chat.chatcore.models.ParticipantInfo;

import java.util.List;

public interface IUsersListProvider {
	List<ParticipantInfo> getUserList(String user);
}
