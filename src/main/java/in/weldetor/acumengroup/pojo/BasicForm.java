/*
 * Holds one form's content as built by Utils.getForm: the constructor takes everything except the
 * description link, which setDescriptionLink adds in a second call. Fields keep the references
 * passed in and getters return them as they are, so the lists and maps are shared with the caller
 * rather than copied.
 */
package in.weldetor.acumengroup.pojo;

import java.util.LinkedHashMap;
import java.util.List;

//A form the customer fills in: its text, process steps, documents, form links and contacts
public class BasicForm {
    private String title;
    private String description;
    private String descriptionLinkText;
    private String descriptionLinkURL;
    /**
     * Steps in display order; getForm fills this from the form's process array, which is an empty
     * list when that array resource does not exist.
     */
    private List<String> process;
    //Heading to the documents under it, in order
    private LinkedHashMap<String, List<String>> documents;
    //Form name to its url, in order
    private LinkedHashMap<String, String> links;
    private String bottomDesc;
    /**
     * getForm sets email and phone from the shared customer care resources, so they are the same
     * for every form.
     */
    private String email;
    private String emailBody;
    private String phone;
    private String waText;

    /**
     * Any argument may be null; getForm passes null for each form string resource that is not
     * defined.
     */
    public BasicForm(String title, String description, List<String> process,
                     LinkedHashMap<String, List<String>> documents, LinkedHashMap<String, String> links,
                     String bottomDesc, String email, String emailBody, String phone, String waText) {
        this.title = title;
        this.description = description;
        this.process = process;
        this.documents = documents;
        this.links = links;
        this.bottomDesc = bottomDesc;
        this.email = email;
        this.emailBody = emailBody;
        this.phone = phone;
        this.waText = waText;
    }

    /**
     * The link text must appear in the description; without a call both stay null.
     */
    public void setDescriptionLink(String text, String url) {
        // getForm always calls this, passing null for each part whose resource is missing, so a
        // form can have text without a URL or the reverse.
        this.descriptionLinkText = text;
        this.descriptionLinkURL = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionLinkText() {
        return descriptionLinkText;
    }

    public String getDescriptionLinkURL() {
        return descriptionLinkURL;
    }

    public List<String> getProcess() {
        return process;
    }

    public LinkedHashMap<String, List<String>> getDocuments() {
        return documents;
    }

    public LinkedHashMap<String, String> getLinks() {
        return links;
    }

    public String getBottomDesc() {
        return bottomDesc;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public String getPhone() {
        return phone;
    }

    public String getWAText() {
        return waText;
    }
}
