/*
 * Storage contract for rejection records: insert one, or list up to a limit.
 */
package unnamed;

import java.util.Vector;

public interface RejectionStore
{
    void insertRejection(RejectionRecord reg);

    Vector<RejectionRecord> listRejections(int limit);
}
