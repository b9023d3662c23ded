/*
 * Represents one ContractGroup as an expandable group row of type 0 and exposes the group's name,
 * trading class, exchange and search text for binding. Its children are ContractItem rows built
 * from the group's derivatives and contracts, ordered by ContractGroup.sortContracts with the
 * wizard mode. Each child shares this item's expanded flag.
 */
package app.options.tree;

import app.contract.ContractGroup;

import app.contract.Contract;
import contract.OptionsWizardMode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import utils.Logger;

public class DerivativeItem implements TreeItem {
    /**
     * Refilled in place by buildChildren, so the list instance itself never changes.
     */
    public final List children;
    public final boolean expanded;
    public final Pattern pattern;
    public final ContractGroup quote;
    public final OptionsWizardMode wizardMode;

    public DerivativeItem(ContractGroup quote, Pattern pattern, boolean expanded, boolean flag2, OptionsWizardMode wizardMode) {
        this.quote = quote;
        this.pattern = pattern;
        this.children = new ArrayList();
        this.expanded = expanded;
        this.wizardMode = wizardMode;
        // Children are built during construction, so getChildCount is valid as soon as the item
        // exists.
        buildChildren(flag2);
    }

    @Override
    public List getChildren() {
        return this.children;
    }

    public String getDisplayName() {
        return this.quote.getDisplayName();
    }

    public String getUnderlyingSymbol() {
        List underlyings = this.quote.getContracts();
        // Null when the group has no contracts; otherwise the first contract's symbol.
        return Logger.isNotEmpty(underlyings) ? ((Contract)underlyings.get(0)).getSymbol() : null;
    }

    public final void buildChildren(boolean flag1) {
        // Clearing first lets rebuild run repeatedly without duplicating rows.
        this.children.clear();

        List derivatives = this.quote.getDerivatives(flag1);
        List contracts = this.quote.getContracts();

        List sorted = ContractGroup.sortContracts(derivatives, contracts, this.wizardMode);
        for(int i = 0; i < sorted.size(); ++i) {
            Contract cd = (Contract)sorted.get(i);
            int type = 1;
            // Only the last child gets type 2, the padded holder. Three contracts give types 1, 1,
            // 2; one contract gives 2; none gives no children.
            if(i == (sorted.size() - 1)) {
                type = 2;
            }
            this.children.add(new ContractItem(this.quote, cd, this.expanded, type));
        }
    }

    public String getUnderlyingDescription() {
        List underlyings = this.quote.getContracts();
        return Logger.isNotEmpty(underlyings) ? ((Contract)underlyings.get(0)).getFullName() : null;
    }

    public String getTradingClass() {
        return this.quote.getTradingClass();
    }

    public String getExchange() {
        return this.quote.getExchange();
    }

    @Override
    public int getChildCount() {
        return this.getChildren().size();
    }

    @Override
    public int getType() {
        return 0;
    }

    public Pattern getPattern() {
        return this.pattern;
    }

    public String getCurrency() {
        return this.quote.getCurrency();
    }

    /**
     * Always rebuilds with true, whatever flag was used at construction.
     */
    public void rebuild() {
        this.buildChildren(true);
    }

    public ContractGroup getQuote() {
        return this.quote;
    }

    public String getSearchText() {
        return this.quote.getSearchText();
    }

    public int getContractCount() {
        return this.quote.getConid();
    }
}
