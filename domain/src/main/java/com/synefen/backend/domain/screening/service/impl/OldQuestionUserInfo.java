/*
 * Value holder of five strings whose identity is all five together: equals, hashCode and toString
 * each walk them in the same order, comparetime, questiontype, documentid, domain_id, companyname.
 * Because itemComparetime is a String, two instances match only when their time texts match
 * exactly, not when they denote the same moment. The no-argument constructor and setters let it be
 * filled field by field; nothing here checks or converts values.
 */
package com.synefen.backend.domain.screening.service.impl;

class OldQuestionUserInfo {
    /**
     * Plain text; no parsing or format check happens here.
     */
    private String itemComparetime;
    private String itemQuestiontype;
    private String itemDocumentid;
    private String itemDomain_id;
    private String itemCompanyname;

    /**
     * Leaves every field null until a setter runs.
     */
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

    /**
     * Setters store the given reference as is, null or empty included.
     */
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

    /**
     * Returns early on identity, then rejects non-instances, then compares the five fields in
     * declaration order and stops at the first mismatch.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof OldQuestionUserInfo)) {
            return false;
        } else {
            OldQuestionUserInfo other = (OldQuestionUserInfo) o;
            // The other side's canEqual must accept this object, so a subclass that overrides
            // canEqual cannot be equal to a plain instance from one direction only.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object thisItemComparetime = this.getItemComparetime();
                Object otherItemComparetime = other.getItemComparetime();
                // Null-safe: two null values count as equal, a null against any value does not;
                // the same pattern repeats for each field.
                if (thisItemComparetime == null) {
                    if (otherItemComparetime != null) {
                        return false;
                    }
                } else if (!thisItemComparetime.equals(otherItemComparetime)) {
                    return false;
                }

                Object thisItemQuestiontype = this.getItemQuestiontype();
                Object otherItemQuestiontype = other.getItemQuestiontype();
                if (thisItemQuestiontype == null) {
                    if (otherItemQuestiontype != null) {
                        return false;
                    }
                } else if (!thisItemQuestiontype.equals(otherItemQuestiontype)) {
                    return false;
                }

                Object thisItemDocumentid = this.getItemDocumentid();
                Object otherItemDocumentid = other.getItemDocumentid();
                if (thisItemDocumentid == null) {
                    if (otherItemDocumentid != null) {
                        return false;
                    }
                } else if (!thisItemDocumentid.equals(otherItemDocumentid)) {
                    return false;
                }

                Object thisItemDomain_id = this.getItemDomain_id();
                Object otherItemDomain_id = other.getItemDomain_id();
                if (thisItemDomain_id == null) {
                    if (otherItemDomain_id != null) {
                        return false;
                    }
                } else if (!thisItemDomain_id.equals(otherItemDomain_id)) {
                    return false;
                }

                Object thisItemCompanyname = this.getItemCompanyname();
                Object otherItemCompanyname = other.getItemCompanyname();
                if (thisItemCompanyname == null) {
                    if (otherItemCompanyname != null) {
                        return false;
                    }
                } else if (!thisItemCompanyname.equals(otherItemCompanyname)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Overridable hook used by equals; the base version accepts any OldQuestionUserInfo,
     * subclasses included.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof OldQuestionUserInfo;
    }

    @Override
    public int hashCode() {
        // Mixes the fields with prime 59 and uses 43 for a null, matching equals so equal
        // instances hash alike. With all five null the result is 1244954382; real strings make the
        // int wrap silently, which Java allows.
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
        // Prints every field, null as the word null, in the same order as equals.
        return "OldQuestionUserInfo(itemComparetime=" + this.getItemComparetime() + ", itemQuestiontype=" + this.getItemQuestiontype() + ", itemDocumentid=" + this.getItemDocumentid() + ", itemDomain_id=" + this.getItemDomain_id() + ", itemCompanyname=" + this.getItemCompanyname() + ")";
    }
}
