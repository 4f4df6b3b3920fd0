// Plain stand-in for the Hyphenate chat SDK's group change listener, written from the app's callers.
package com.hyphenate;

public interface EMGroupChangeListener {

	void onInvitationReceived(String groupId, String groupName, String inviter, String reason);

	void onInvitationDeclined(String groupId, String invitee, String reason);

	void onInvitationAccpted(String groupId, String inviter, String reason);

	void onUserRemoved(String groupId, String groupName);

	void onGroupDestroy(String groupId, String groupName);

	void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage);

	void onApplicationReceived(String groupId, String groupName, String applyer, String reason);

	void onApplicationAccept(String groupId, String groupName, String accepter);

	void onApplicationDeclined(String groupId, String groupName, String decliner, String reason);
}
