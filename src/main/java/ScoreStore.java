/*
 * Keeps a three-place table of name, time and score in a record store, one record per place with
 * ids 1 to 3, each an int score, an int time and a UTF name. Public operations open the store,
 * reload all places into the arrays, work on them and close it; loadRecords and saveRecords expect
 * the store already open. The constructor's load-then-save writes the default table into a new,
 * empty store, so later saves overwrite records 1 to 3. Places stay ordered by ascending time, so
 * a lower time ranks higher.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore {
    private RecordStore store = null;
    private String storeName = "";
    public int scores[] = new int[3];
    public String names[] = new String[3];
    public String[] labels = new String[3];
    public int[] times = new  int[3];

    public ScoreStore(String storeName) {
        this.storeName = storeName;

        openStore();
        loadRecords();
        saveRecords();
        closeStore();
    }

    public final void openStore() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
            System.out.println("Error opening" + storeName + ":" + e.toString());
        }
    }

    public final void closeStore() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Error closing"+ e.toString());
        }
    }

    public final void saveRecords() {
        try {
            // A store without exactly three records gets three more appended; an existing table is
            // overwritten in place by id.
            if(store.getNumRecords() != 3) {
                // 记录数不是3条时追加记录
                for (int i = 0; i < 3; i++) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream dos;

                    dos = new DataOutputStream(buffer);
                    dos.writeInt(scores[i]);
                    dos.writeInt(times[i]);
                    dos.writeUTF(names[i]);
                    byte[] b = buffer.toByteArray();
                    store.addRecord(b, 0, buffer.size());

                    buffer.close();
                    dos.close();
                }
            }else {
                // 覆盖已有的3条记录
                for(int i = 0;i < 3;i++) {
                    try {
                        ByteArrayOutputStream buffer2 = new ByteArrayOutputStream();
                        DataOutputStream dos2 = new DataOutputStream(buffer2);
                        dos2.writeInt(scores[i]);
                        dos2.writeInt(times[i]);
                        dos2.writeUTF(names[i]);
                        byte[] b2 = buffer2.toByteArray();
                        // Record ids start at 1, so place i is record i + 1.
                        store.setRecord(i + 1, b2, 0, b2.length);
                        buffer2.close();
                        dos2.close();
                    }catch(Exception e2) {
                        System.out.println("Error adding record full" + i + e2.toString());
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Error saving" + storeName + ":" + e.toString());
        }

    }

    public final int getLastTime() {
        openStore();
        loadRecords();
        closeStore();
        // Third place's time, the highest time still on the table.
        return times[2];
    }

    public final void buildLabels() {
        openStore();
        loadRecords();
        closeStore();

        for (int i = 0; i < 3; i++) {
            labels[i] = names[i] + "   " + times[i] + "  " + scores[i];
        }
    }

    public final void loadRecords() {
        try {
            if (store.getNumRecords() > 0) {
                // The read buffer starts small, grows only for a larger record, and is reused for
                // the rest.
                byte[] b = new byte[3];
                for (int i = 0; i < store.getNumRecords(); i++) {
                    if (store.getRecordSize(i + 1) > b.length) {
                        b = new byte[store.getRecordSize(i + 1)];
                    }
                    store.getRecord(i + 1, b, 0);
                    ByteArrayInputStream buffer = new ByteArrayInputStream(b);
                    DataInputStream input = new DataInputStream(buffer);
                    scores[i] = input.readInt();
                    times[i] = input.readInt();
                    names[i] = input.readUTF();
                }

            } else {
                // Defaults are used only for an empty store and are not written until saveRecords
                // runs.
                loadDefaults();
            }
        } catch (Exception e) {
            System.out.println("Error reading record " + e.toString());
        }
    }

    public final void loadDefaults() {
        names[0] = "老大";
        names[1] = "老二";
        names[2] = "老三";
        scores[0] = 100;
        scores[1] = 80;
        scores[2] = 60;
        times[0] = 400;
        times[1] = 450;
        times[2] = 500;

    }

    public final void addScore(String name, int score, int time) {
        openStore();
        loadRecords();

        for (int i = 0; i < 3; i++) {
            if (time < times[i]) {
                // Inserts at the first place with a larger time, shifting the places below it down
                // one and dropping the last: times 400, 450, 500 with a new 420 become 400, 420,
                // 450. For i of 2 the loop does not run and only the last place is replaced. A
                // time not lower than all three leaves the table unchanged, but it is still saved.
                for (int j = 1 - i; j >= 0; j--) {
                    names[i + j + 1] = names[i + j];
                    times[i + j + 1] = times[i + j];
                    scores[i + j + 1] = scores[i + j];
                }
                scores[i] = score;
                times[i] = time;
                names[i] = name;
                break;
            }
        }
        for (int i = 0;i < 3;i++) {
            System.out.println("name " + names[i] + " time " + times[i] + " score " + scores[i]);
        }
        saveRecords();
        closeStore();
    }
}
