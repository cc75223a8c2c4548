package in.weldetor.acumengroup.pojo;

//All available types of forms for users
public enum FormType {
    /**
     * These constants carry no per-form data; any mapping to screens or URLs lives elsewhere.
     */
    NOMINATION, POA, REACTIVATION, KYCMODIFICATION, DEMATERIALISATION;
}
