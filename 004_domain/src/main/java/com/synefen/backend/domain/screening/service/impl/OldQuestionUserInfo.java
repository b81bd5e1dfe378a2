package com.synefen.backend.domain.screening.service.impl;

class OldQuestionUserInfo {
    private String itemComparetime;
    private String itemQuestiontype;
    private String itemDocumentid;
    private String itemDomain_id;
    private String itemCompanyname;

    public OldQuestionUserInfo() {
    }

    public String getItemComparetime() {
        return this.itemComparetime;
    }

    public String getItemQuestiontype() {
        return this.itemQuestiontype;
    }

    public String getItemDocumentid() {
        return this.itemDocumentid;
    }

    public String getItemDomain_id() {
        return this.itemDomain_id;
    }

    public String getItemCompanyname() {
        return this.itemCompanyname;
    }

    public void setItemComparetime(final String itemComparetime) {
        this.itemComparetime = itemComparetime;
    }

    public void setItemQuestiontype(final String itemQuestiontype) {
        this.itemQuestiontype = itemQuestiontype;
    }

    public void setItemDocumentid(final String itemDocumentid) {
        this.itemDocumentid = itemDocumentid;
    }

    public void setItemDomain_id(final String itemDomain_id) {
        this.itemDomain_id = itemDomain_id;
    }

    public void setItemCompanyname(final String itemCompanyname) {
        this.itemCompanyname = itemCompanyname;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof OldQuestionUserInfo)) {
            return false;
        } else {
            OldQuestionUserInfo other = (OldQuestionUserInfo) o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$itemComparetime = this.getItemComparetime();
                Object other$itemComparetime = other.getItemComparetime();
                if (this$itemComparetime == null) {
                    if (other$itemComparetime != null) {
                        return false;
                    }
                } else if (!this$itemComparetime.equals(other$itemComparetime)) {
                    return false;
                }

                Object this$itemQuestiontype = this.getItemQuestiontype();
                Object other$itemQuestiontype = other.getItemQuestiontype();
                if (this$itemQuestiontype == null) {
                    if (other$itemQuestiontype != null) {
                        return false;
                    }
                } else if (!this$itemQuestiontype.equals(other$itemQuestiontype)) {
                    return false;
                }

                Object this$itemDocumentid = this.getItemDocumentid();
                Object other$itemDocumentid = other.getItemDocumentid();
                if (this$itemDocumentid == null) {
                    if (other$itemDocumentid != null) {
                        return false;
                    }
                } else if (!this$itemDocumentid.equals(other$itemDocumentid)) {
                    return false;
                }

                Object this$itemDomain_id = this.getItemDomain_id();
                Object other$itemDomain_id = other.getItemDomain_id();
                if (this$itemDomain_id == null) {
                    if (other$itemDomain_id != null) {
                        return false;
                    }
                } else if (!this$itemDomain_id.equals(other$itemDomain_id)) {
                    return false;
                }

                Object this$itemCompanyname = this.getItemCompanyname();
                Object other$itemCompanyname = other.getItemCompanyname();
                if (this$itemCompanyname == null) {
                    if (other$itemCompanyname != null) {
                        return false;
                    }
                } else if (!this$itemCompanyname.equals(other$itemCompanyname)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof OldQuestionUserInfo;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object itemComparetime = this.getItemComparetime();
        result = result * PRIME + (itemComparetime == null ? 43 : itemComparetime.hashCode());
        Object itemQuestiontype = this.getItemQuestiontype();
        result = result * PRIME + (itemQuestiontype == null ? 43 : itemQuestiontype.hashCode());
        Object itemDocumentid = this.getItemDocumentid();
        result = result * PRIME + (itemDocumentid == null ? 43 : itemDocumentid.hashCode());
        Object itemDomain_id = this.getItemDomain_id();
        result = result * PRIME + (itemDomain_id == null ? 43 : itemDomain_id.hashCode());
        Object itemCompanyname = this.getItemCompanyname();
        result = result * PRIME + (itemCompanyname == null ? 43 : itemCompanyname.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "OldQuestionUserInfo(itemComparetime=" + this.getItemComparetime() + ", itemQuestiontype=" + this.getItemQuestiontype() + ", itemDocumentid=" + this.getItemDocumentid() + ", itemDomain_id=" + this.getItemDomain_id() + ", itemCompanyname=" + this.getItemCompanyname() + ")";
    }
}
