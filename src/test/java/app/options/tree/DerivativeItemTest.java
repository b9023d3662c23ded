package app.options.tree;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import app.contract.ConidExchange;
import app.contract.Contract;
import app.contract.ContractGroup;
import contract.OptionsWizardMode;

/** The search list's group row: a futures-only group (ES) keeps its contracts as the row's children. */
public class DerivativeItemTest {

    @Test
    public void aFuturesOnlyGroupOfTheSearchHasItsContractsAsChildren() {
        ContractGroup es = new ContractGroup("ES", "E-mini S&P 500", 495512552, "CME", "FUT");
        es.setSecDefs(Arrays.asList(
                new Contract.ContractDetailsLaunchBuilder(new ConidExchange(495512552, "CME")).symbol("ES").secType("FUT").build(),
                new Contract.ContractDetailsLaunchBuilder(new ConidExchange(495512553, "CME")).symbol("ES").secType("FUT").build()));
        DerivativeItem row = new DerivativeItem(es, null, false, true, OptionsWizardMode.DO_NOT_ADD);
        assertEquals(2, row.getChildCount());
    }
}
