package control;

public class ServiceLocator {
}
