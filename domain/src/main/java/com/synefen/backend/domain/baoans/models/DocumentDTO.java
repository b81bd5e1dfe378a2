/*
 * Maps rows of the t_document table through JPA. It exposes public getters and protected setters,
 * so code outside the package and its subclasses can read the fields but not change them. It is
 * read through DocumentRepository.
 */
package com.synefen.backend.domain.baoans.models;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="t_document")
public class DocumentDTO {
    /**
     * String primary key; its column name comes from the field name.
     */
    @Id
    private String id;
    @Column(name = "DOMAINID")
    private String domainId;
    @Column(name = "APPLICATIONID")
    private String applicationId;
    @Column(name = "FORMID")
    private String formId;
    /**
     * Holds the AUTHOR column, even though the field is named userId.
     */
    @Column(name = "AUTHOR")
    private String userId;

    public String getId() {
        return this.id;
    }

    public String getDomainId() {
        return this.domainId;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getFormId() {
        return this.formId;
    }

    public String getUserId() {
        return this.userId;
    }

    protected void setId(final String id) {
        this.id = id;
    }

    protected void setDomainId(final String domainId) {
        this.domainId = domainId;
    }

    protected void setApplicationId(final String applicationId) {
        this.applicationId = applicationId;
    }

    protected void setFormId(final String formId) {
        this.formId = formId;
    }

    protected void setUserId(final String userId) {
        this.userId = userId;
    }
}
