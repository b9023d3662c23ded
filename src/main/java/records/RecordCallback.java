package records;

public interface RecordCallback {
}
