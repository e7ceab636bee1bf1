package com.cherish.basekit.permisson;

/** What a {@link com.cherish.basekit.PermissionKit} request asks for. */
public class RequestOptions {

    private final String[] permissions;

    private RequestOptions(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions.clone();
    }

    public static class Builder {
        private String[] permissions = new String[0];

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions.clone();
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(permissions);
        }
    }
}
