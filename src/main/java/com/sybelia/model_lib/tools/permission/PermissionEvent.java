package com.sybelia.model_lib.tools.permission;

/** Result of a permission request: eventId 0 granted, 1 refused; permission is the caller's tag. */
public class PermissionEvent {
    private final int eventId;
    private final String permission;

    public PermissionEvent(int eventId, String permission) {
        this.eventId = eventId;
        this.permission = permission;
    }

    public int getEventId() {
        return eventId;
    }

    public String getPermission() {
        return permission;
    }
}
