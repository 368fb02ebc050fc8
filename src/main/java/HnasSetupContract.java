/**
 * Marks the classes that take part in setting up an HNAS probe from the admin wizard.
 */
public interface HnasSetupContract
{
}
