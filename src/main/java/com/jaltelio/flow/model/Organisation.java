package com.jaltelio.flow.model;

import java.util.ArrayList;
import java.util.UUID;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Embedded;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;

/**
 * The representation of an organisation - e.g. a customer
 */


@Entity
public class Organisation
{
    @Id
    private ObjectId                _id;
    private String                  domainName                  = null;                 //Domain
    private String                  name                        = null;                 //Name of the customer
    private UUID                    uid                         = null;                 //Unique Identifier of the customer
    private String                  vatId                       = null;                 //VAT-ID of the customer
    private String                  taxId                       = null;                 //Steuer-ID
    /**
     * Stored inside the organisation document, not as a separate reference.
     */
    @Embedded
    private Address                 mainAddress                 = null;                 //Address of the organisation
    /**
     * Both lists start empty and are handed out live by their getters. Only adding is offered, and
     * duplicates are kept.
     */
    private ArrayList<CompanyData>  companyDataList             = new ArrayList<>();    //Company data
    private ArrayList<ContactInfo>  contactInfoList             = new ArrayList<>();    //List of contactinformations

    public Organisation()
    {
        // Every new instance gets a fresh random UID. A loaded or copied organisation must have
        // its stored UID set again via setUID, or it gets a new identity.
        uid = UUID.randomUUID();
    }

    /**
     * set the internal morphia ID
     *
     * @param _id Id given from morphia driver
     */
    public void set_id(ObjectId _id)
    {
        this._id = _id;
    }

    /**
     * get the id
     *
     * @return the internal ObjectId
     */
    public ObjectId get_id()
    {
        return _id;
    }


    /**
     * Set domainname if necessary
     *
     * @param   domainName domain
     */
    public void setDomain(String domainName)
    {
        this.domainName = domainName;
    }

    /**
     * get domainname if necessary
     *
     * @return domain as string
     */
    public String getDomain()
    {
        return domainName;
    }

    /**
     * set the uid of the customer - a random one is created by the constructor
     *
     * @param uid The uid to set
     */
    public void setUID(UUID uid)
    {
        // Replaces the UID created by the constructor. Passing null is accepted.
        this.uid = uid;
    }

    /**
     * get the uid of the customer
     *
     * @return Customers unique uid
     */
    public UUID getUID()
    {
        return uid;
    }

    /**
     * The name of the customer
     *
     * @param   name the name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * get the name of the customer
     *
     * @return Name as string
     */
    public String getName()
    {
        return name;
    }

    /**
     * Create a string representation
     *
     * @return the name of the organisation
     */
    @Override
    public String toString()
    {
        // Returns null when no name has been set.
        return getName();
    }

    /**
     * an unique VAT-ID of the customer
     *
     * @param   vatId value
     */
    public void setVatId(String vatId)
    {
        this.vatId = vatId;
    }

    /**
     * get the customers vat-id
     * @return the vat-id
     */

    public String getVatId()
    {
        return vatId;
    }

    /**
     * Store the tax-id for this company
     *
     * @param   taxId the identification
     */
    public void setTaxId(String taxId)
    {
        this.taxId = taxId;
    }

    /**
     * get the company-wide identification
     *
     * @return the taxId
     */
    public String getTaxId()
    {
        return taxId;
    }

    /**
     * Store this address as main address
     *
     * @param mainAddress the main address
     */
    public void setMainAddress(Address mainAddress)
    {
        this.mainAddress = mainAddress;
    }

    /**
     * get the main address
     *
     * @return the address-reference
     */
    public Address getMainAddress()
    {
        return mainAddress;
    }

    /**
     * Store a single company datasnippet
     *
     * @param       companyData The dataset
     */
    public void addCompanyData(CompanyData companyData)
    {
        companyDataList.add(companyData);
    }

    /**
     * get a list of all company datasets
     *
     * @return the list of datasets
     */
    public ArrayList<CompanyData> getCompanyDataList()
    {
        return companyDataList;
    }

    /**
     * store a reference to a contactinformation
     *
     * @param       contactInfo The stored contactInfo
     */
    public void addContactInformation(ContactInfo contactInfo)
    {
        contactInfoList.add(contactInfo);
    }

    /**
     * get a list of all contact infos without a predefined sorting
     *
     * @return All contact informations in a list
     */
    public ArrayList<ContactInfo> getContactInformationList()
    {
        return contactInfoList;
    }

}
