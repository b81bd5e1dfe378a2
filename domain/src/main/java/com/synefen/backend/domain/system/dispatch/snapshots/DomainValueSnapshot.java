/*
 * Holds the top-level domain's identifying data as a value snapshot with priority Domain (100).
 * Instances come only from the create factory, which fills all six string fields through protected
 * setters; after that the public getters only read them. Equality and hashing are inherited from
 * ValueSnapshot, so they depend on additionalParams alone and ignore these fields.
 */
package com.synefen.backend.domain.system.dispatch.snapshots;

/**
 * 一级域
 */
public class DomainValueSnapshot extends ValueSnapshot {

    private String id;

    private String name;

    private String organizeCode;

    private String certificate;

    private String registeredAddress;

    private String organizedAddress;

    /**
     * The constructor is private so callers must go through create. The fields stay null until the
     * factory sets them.
     */
    private DomainValueSnapshot() {
        //为了避免直接初始化
    }

    public static DomainValueSnapshot create(
            String id,
            String name,
            String organizeCode,
            String certificate,
            String registeredAddress,
            String organizedAddress) {

        // Any argument may be null; each value is stored as given, with no checks, and the order
        // of the setter calls does not matter.
        DomainValueSnapshot valueSnapshot = new DomainValueSnapshot();

        valueSnapshot.setId(id);
        valueSnapshot.setName(name);
        valueSnapshot.setOrganizeCode(organizeCode);
        valueSnapshot.setCertificate(certificate);
        valueSnapshot.setOrganizedAddress(organizedAddress);
        valueSnapshot.setRegisteredAddress(registeredAddress);

        return valueSnapshot;
    }

    /**
     * Domain's value of 100 is the largest in PriorityValue, above Depart 90, User 80 and Normal
     * 1.
     */
    @Override
    protected PriorityValue getPriority() {
        return PriorityValue.Domain;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getOrganizeCode() {
        return this.organizeCode;
    }

    public String getCertificate() {
        return this.certificate;
    }

    public String getRegisteredAddress() {
        return this.registeredAddress;
    }

    public String getOrganizedAddress() {
        return this.organizedAddress;
    }

    /**
     * The setters are protected, so outside create only this package and subclasses can change a
     * snapshot.
     */
    protected void setId(final String id) {
        this.id = id;
    }

    protected void setName(final String name) {
        this.name = name;
    }

    protected void setOrganizeCode(final String organizeCode) {
        this.organizeCode = organizeCode;
    }

    protected void setCertificate(final String certificate) {
        this.certificate = certificate;
    }

    protected void setRegisteredAddress(final String registeredAddress) {
        this.registeredAddress = registeredAddress;
    }

    protected void setOrganizedAddress(final String organizedAddress) {
        this.organizedAddress = organizedAddress;
    }
}
