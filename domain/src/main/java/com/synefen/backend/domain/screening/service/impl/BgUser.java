/*
 * Row holder for numSql results, carrying one pending user's ID number and user_id; check reads
 * only getIdnum when building a batch, and value equality over both fields lets instances be
 * compared or hashed.
 */
package com.synefen.backend.domain.screening.service.impl;

class BgUser {
    private String idnum;
    private String user_id;

    /**
     * The no-argument constructor and setters are what BeanPropertyRowMapper uses to build each
     * row.
     */
    public BgUser() {
    }

    public String getIdnum() {
        return this.idnum;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public void setIdnum(final String idnum) {
        this.idnum = idnum;
    }

    public void setUser_id(final String user_id) {
        this.user_id = user_id;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof BgUser)) {
            return false;
        } else {
            BgUser other = (BgUser) o;
            // The other object's canEqual is consulted so a subclass that narrows it keeps
            // equality symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object thisIdnum = this.getIdnum();
                Object otherIdnum = other.getIdnum();
                // Null-safe: two nulls are equal, null against a value is not.
                if (thisIdnum == null) {
                    if (otherIdnum != null) {
                        return false;
                    }
                } else if (!thisIdnum.equals(otherIdnum)) {
                    return false;
                }

                Object thisUserId = this.getUser_id();
                Object otherUserId = other.getUser_id();
                if (thisUserId == null) {
                    if (otherUserId != null) {
                        return false;
                    }
                } else if (!thisUserId.equals(otherUserId)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BgUser;
    }

    @Override
    public int hashCode() {
        // Example: with both fields null the hash is (1*59+43)*59+43 = 6061; larger values wrap
        // silently on int overflow.
        int PRIME = 59;
        int result = 1;
        Object idnumValue = this.getIdnum();
        result = result * PRIME + (idnumValue == null ? 43 : idnumValue.hashCode());
        Object userIdValue = this.getUser_id();
        result = result * PRIME + (userIdValue == null ? 43 : userIdValue.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "BgUser(idnum=" + this.getIdnum() + ", user_id=" + this.getUser_id() + ")";
    }
}
