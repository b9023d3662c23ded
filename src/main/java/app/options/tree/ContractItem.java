/*
 * A leaf row of the contract tree that holds one Contract and its ContractGroup and reports the
 * type it was given: 1 for an ordinary child, 2 for a group's last child. Its expanded flag,
 * copied from the parent group, decides together with the security type whether the row shows an
 * add button.
 */
package app.options.tree;

import app.contract.ContractGroup;

import app.contract.Contract;

import java.util.List;

public class ContractItem implements TreeItem {
    public final Contract contract;
    public final ContractGroup quote;
    public final boolean expanded;
    public final int type;

    public ContractItem(ContractGroup quote, Contract contract, boolean expanded, int type) {
        this.contract = contract;
        this.quote = quote;
        this.expanded = expanded;
        this.type = type;
    }

    /**
     * Returns null rather than an empty list, while getChildCount reports 0.
     */
    @Override
    public List getChildren() {
        return null;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isTradable() {
        return this.contract.isTradable();
    }

    public String getSymbol() {
        return this.contract.getSecType();
    }

    public String getDescription() {
        return this.contract.getDescription();
    }

    public Contract getContract() {
        return this.contract;
    }

    public ContractGroup getQuote() {
        return this.quote;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public int getType() {
        return this.type;
    }
}
