package control;

public class LastPriceInfo {
}
