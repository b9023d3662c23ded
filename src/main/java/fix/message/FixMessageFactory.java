/*
 * Builds messages of type "z" that are told apart by the SUB_TYPE field given to the constructor.
 * createDMessage adds a security type and a for-pro flag to subtype "D". createCcpMessage is that
 * call with "ccp" and true.
 */
package fix.message;

import fields.FieldDefs;

public class FixMessageFactory extends FixMessage {

    public FixMessageFactory(String subType) {
        super("z");
        addField(FieldDefs.SUB_TYPE.createField(subType));
    }

    public static FixMessageFactory createCcpMessage() {
        return createDMessage("ccp", true);
    }

    public static FixMessageFactory createDMessage(String securityType, boolean forPro) {
        FixMessageFactory order = new FixMessageFactory("D");
        order.addField(FieldDefs.SECURITY_TYPE.createField(securityType));
        order.addField(FieldDefs.FOR_PRO.createField(forPro));
        return order;
    }

    public static FixMessageFactory createJMessage() {
        return new FixMessageFactory("J");
    }
}
