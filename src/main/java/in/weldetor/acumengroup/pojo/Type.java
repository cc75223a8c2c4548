package in.weldetor.acumengroup.pojo;

//All options with their action type available
public enum Type {
    /**
     * Read through Option.getType, which is null for an Option built with the no-argument
     * constructor until setType is called.
     */
    TITLE, URL, APPLINK, NOT_AVAILABLE, FORM, DIAL, EMAIL, MARKET, RESEARCH, TRADE_NOW, MY_REPORTS,
    SETTINGS, REACTIVATE_ACCOUNT, KYC_MODIFICATIONS, DEMAT
}
