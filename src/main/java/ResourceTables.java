/*
 * Reads four binary table resources, /chenghao.list, /jineng.list, /renwu.list and /chengjiu.list,
 * each into a column-major int table, an array of string columns and a per-column index. The index
 * maps a catalog column to the string column that holds it. The constructor runs the four loaders
 * in turn. After that, each getter reads one fixed column at the given row: numeric getters read
 * an int table directly, and string getters go through the index XORed with STRING_INDEX_FLAG. The
 * four loaders repeat the same parse steps, so a format change must be made in each of them, and
 * every parse error is passed to GameMain.showFatalError.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

import org.microemu.MIDletBridge;

// Loads the .list data tables (numeric columns and string columns).
public class ResourceTables {
   /**
    * 0xF000 covers the top four bits of a 16-bit value and MASK_INDEX the low twelve.
    */
   public static  int MASK_TYPE = 0xF000;
   public static int MASK_INDEX = 0x0FFF;   // index bits
   // String columns are recorded in the index arrays as STRING_INDEX_FLAG | n.
   public static int STRING_INDEX_FLAG = 3840;

   /**
    * Catalog byte codes: the loaders treat KIND_TWO as a string column, and TYPE_ONE and
    * TYPE_THREE (values 1 and 3) as 16-bit numeric columns.
    */
   public static  int KIND_NONE     = 0;
   public static  int KIND_ONE = 1;
   public static  int KIND_TWO = 2;   // catalog marker of a string column
   public static  int KIND_THREE = 3;
   public static  int KIND_NINETEEN = 19;

   /**
    * Each loader appends ".list" to its path, so this table is read from the resource
    * "/chenghao.list".
    */
   public static String chenghaoPath = "/chenghao";
   public static  int TYPE_ONE = 1;
   public static  int TYPE_TWO = 2;
   public static  int TYPE_THREE = 3;
   /**
    * Column numbers that the numeric getters use to read numericTable.
    */
   public static  int FIELD_TWELVE  = 12;
   public static  int FIELD_THIRTEEN = 13;
   public static  int FIELD_FOURTEEN = 14;
   public static  int FIELD_FIFTEEN = 15;
   public static  int FIELD_SIXTEEN  = 16;
   public static  int FIELD_SEVENTEEN = 17;
   public static  int FIELD_EIGHTEEN = 18;
   public static  int FIELD_NINETEEN = 19;
   /**
    * findIndexByLevel compares the TYPE_ONE column with COLUMN_SEVEN as a value, not as a column
    * number.
    */
   public static  int COLUMN_ZERO = 0;
   public static  int COLUMN_ONE = 1;
   public static  int COLUMN_TWO = 2;
   public static  int COLUMN_THREE = 3;
   public static  int COLUMN_FOUR = 4;
   public static  int COLUMN_FIVE = 5;
   public static  int COLUMN_SIX = 6;
   public static  int COLUMN_SEVEN = 7;
   public static  int COLUMN_EIGHT = 8;

   public static String jinengPath = "/jineng";

   /**
    * Catalog column numbers in the /jineng tables, used by the skill getters.
    */
   public static  int SLOT_ONE = 1;
   public static  int SLOT_TWO = 2;
   public static  int SLOT_THREE = 3;

   public static String renwuPath = "/renwu";

   /**
    * Catalog column numbers in the /renwu tables, used by the task getters.
    */
   public static  int TASK_ONE  = 1;
   public static  int TASK_TWO = 2;
   public static  int TASK_THREE = 3;
   public static  int TASK_FOUR = 4;
   public static  int TASK_FIVE = 5;
   public static  int TASK_SIX = 6;
   public static  int TASK_ELEVEN = 11;
   public static  int TASK_TWELVE  = 12;
   public static  int TASK_THIRTEEN = 13;
   public static  int TASK_FOURTEEN  = 14;
   public static  int TASK_STATE_ZERO = 0;
   public static  int TASK_STATE_ONE = 1;
   public static  int TASK_STATE_TWO = 2;
   public static  int TASK_STATE_THREE = 3;

   public static String chengjiuPath = "/chengjiu";

   /**
    * Catalog column numbers in the /chengjiu tables, used by the achievement getters.
    */
   public static  int ACH_ONE = 1;
   public static int ACH_TWO = 2;
   public static int ACH_FOUR  = 4;
   public static int ACH_TWO_ALT  = 2;
   public static int ACH_FIVE  = 5;
   public static int ACH_SIX = 6;
   public static int ACH_SEVEN = 7;
   public static int ACH_FOURTEEN = 14;

     // /chenghao
   private int [][] numericTable;
   /**
    * Indexed [n][row], where n is the n-th string column in catalog order; stays null when the
    * file has no string columns.
    */
   private String [][] stringTable;
   /**
    * One entry per catalog column: -1 for a numeric column, STRING_INDEX_FLAG | n for the n-th
    * string column.
    */
   private int []numericIndex;

     // /jineng
   private int [][] skillNumbers;
   private String [][] skillStrings;
   private int []skillIndex;

     // /renwu
    private int []taskIndex;
    private int [][]taskNumbers;
    private String [][]taskStrings;

     // /chengjiu
   private int [][]achNums;
   private String [][]achStrs;
   private int []achIdx;

   /**
    * Each loader opens its own resource, so none depends on another's data, but every getter needs
    * its table loaded first.
    */
   public ResourceTables()
   {
      loadTitles();
      loadSkills();
      loadTasks();
      loadAchievements();
   }


    /**
     * Reads column 6 of the /chengjiu int table; row must lie below that file's row count, or the
     * array access throws.
     */
    public int getRewardGold(int row)
    { return this.achNums[ACH_SIX][row]; }
    public int getRewardItem(int row)
    { return this.achNums[ACH_SEVEN][row]; }


   /**
    * Reads column 1 of the /chenghao int table, the same column findIndexByLevel tests against
    * COLUMN_SEVEN.
    */
   public int getItemKind(int row)
   {
      return numericTable[TYPE_ONE][row];
   }

   /**
    * Example: if catalog column 2 is the first string column, numericIndex[2] is 3840 | 0, and XOR
    * with 3840 gives 0, so the title comes from stringTable[0][row]. Catalog column 2 must be a
    * KIND_TWO column.
    */
   public String getTitle(int row)
   {
      return stringTable[numericIndex[TYPE_TWO]^STRING_INDEX_FLAG][row];
   }


   /**
    * File layout: a signed catalog-length byte, that many catalog bytes, one unsigned row-count
    * byte, then the rows one after another, each holding its cells in catalog order.
    */
   public void loadTitles()
   {
      InputStream in = MIDletBridge.getResourceAsStream(getClass(), chenghaoPath+".list");
      DataInputStream dis = new DataInputStream(in);

      try
      {
         byte[] catalog;
         {
            // A length above 127 reads as negative, so the array allocation throws, and the catch
            // below reports it.
            byte catalogLength = dis.readByte();
            catalog = new byte[catalogLength];
            dis.readFully(catalog);
         }

         numericIndex = new int[catalog.length];
         // Unsigned, so a table holds 0 to 255 rows.
         int rowCount = dis.readUnsignedByte();

         // Builds a rectangular [columns][rows] table, equal to new int[catalog.length][rowCount].
         // String columns also get an int row, so column numbers stay equal to catalog positions.
         numericTable = (int [][])Array.newInstance(int.class,new int[]{catalog.length,rowCount});

         int count = 0;
         // First pass numbers the string columns in catalog order; for example, catalog {1,2,3,2}
         // gives numericIndex {-1, 3840, -1, 3841}.
         for (int j = 0; j < catalog.length; j++)
         {
            numericIndex[j] = -1;
            if (catalog[j]==KIND_TWO)
            {
               numericIndex[j] = STRING_INDEX_FLAG | count; count++;
            }
         }

         // With no string columns, stringTable keeps its current value.
         if (count!=0)
         {
           stringTable = new String[count][];
         }

         for (int sc = 0; sc < count; sc++)
          stringTable[sc] = new String[numericTable[0].length];

         // Uses the length of column 0 as the row count; an empty catalog makes numericTable[0]
         // throw, and the catch below reports it.
         for(int i=0;i<numericTable[0].length;i++)
         {
            // count restarts for every row, so the n-th string of each row lands in
            // stringTable[n]. This matches the first pass only when every non-numeric catalog byte
            // is KIND_TWO.
            count = 0;
            for(int j=0;j<catalog.length;j++)
            {
               // Kinds 1 and 3 are read as signed big-endian shorts; every other kind is read as a
               // length-prefixed string.
               if (catalog[j]==TYPE_THREE || catalog[j]==TYPE_ONE)
                 numericTable[j][i]= dis.readShort();
               else
               {
                // length byte is unsigned
                int strLength = dis.readByte();
                // Example: a length byte of 0xC8 reads as -56, and adding 256 gives 200.
                if (strLength<0) strLength+=256;
                byte[] strBytes = new byte[strLength];
                dis.readFully(strBytes);
                // The string bytes are decoded as UTF-8.
                stringTable[count][i] = new String(strBytes,"UTF-8");
                count++;
               }
            }
         }

      }


      catch(Exception e)
      {
         // Any exception here, including an EOFException from a short file, leaves the tables
         // partly filled.
         GameMain.showFatalError(e.toString());
      }

      try
      {
         // Closing sits in its own try, so it is still reached after a parse failure.
         dis.close();
      }
      catch(IOException e)
      {
        GameMain.showFatalError(e.toString());
      }
   }


   /**
    * Column 17 of the /chenghao table, the same column findIndexByLevel matches against its level
    * argument.
    */
   public int getRequiredLevel(int row)
    { return this.numericTable[FIELD_SEVENTEEN][row]; }

   /**
    * Catalog column 3 of /chenghao must be a string column.
    */
   public String getTitleDescription(int row)
    { return this.stringTable[this.numericIndex[TYPE_THREE]^STRING_INDEX_FLAG][row]; }

   /**
    * Same layout and parse steps as loadTitles, read from /jineng.list into skillNumbers,
    * skillStrings and skillIndex.
    */
   public void loadSkills()
   {
       //loading all the skills
     byte []catalog;
    InputStream in = MIDletBridge.getResourceAsStream(getClass(), jinengPath+".list");
    DataInputStream dis = new DataInputStream(in);

     try
     {
        {
           byte catalogLength = dis.readByte();
           catalog = new byte[catalogLength];
           dis.readFully(catalog);
        }
       skillIndex = new int[catalog.length];

       int rowCount = dis.readUnsignedByte();
       skillNumbers = (int [][])Array.newInstance(int.class,new int[]{catalog.length,rowCount});

       int count = 0;
        for (int j = 0; j < catalog.length; j++)
        {
           skillIndex[j] = -1;
           if (catalog[j]==KIND_TWO)
           {
              skillIndex[j] = STRING_INDEX_FLAG | count; count++;
           }
        }

        if (count!=0)
        {
          skillStrings = new String[count][];
        }

        for (int sc = 0; sc < count; sc++)
         skillStrings[sc] = new String[skillNumbers[0].length];

        for(int i=0;i<skillNumbers[0].length;i++)
        {
           count = 0;
           for(int j=0;j<catalog.length;j++)
           {
              if (catalog[j]==TYPE_THREE || catalog[j]==TYPE_ONE)
                 skillNumbers[j][i]= dis.readShort();
              else
              {
                int strLength = dis.readByte();
                if (strLength<0) strLength+=256;
                byte[] strBytes = new byte[strLength];
                dis.readFully(strBytes);
                skillStrings[count][i] = new String(strBytes,"UTF-8");
                count++;
              }
           }
        }


     }
     catch(Exception e)
     {
        GameMain.showFatalError(e.toString());
     }
     try
     {
        dis.close();
     }
     catch(IOException e)
     {
        GameMain.showFatalError(e.toString());
     }

    }

   /**
    * Reads column 15 of the /chenghao int table, not the /jineng table.
    */
   public int getSkillId(int row)
    { return this.numericTable[FIELD_FIFTEEN][row]; }

   /**
    * Catalog column 1 of /jineng must be a string column.
    */
   public String getSkillName(int row)
    { return this.skillStrings[this.skillIndex[SLOT_ONE]^STRING_INDEX_FLAG][row]; }

   /**
    * Column 16 of the /chenghao int table.
    */
   public int getPrice(int row)
    { return this.numericTable[FIELD_SIXTEEN][row]; }

   public String getSkillDescription(int row)
    { return this.skillStrings[this.skillIndex[SLOT_TWO]^STRING_INDEX_FLAG][row]; }

   /**
    * Same layout and parse steps as loadTitles, read from /renwu.list into taskNumbers,
    * taskStrings and taskIndex.
    */
   public void loadTasks()
   {
       //loading all the tasks
       byte []catalog;
      InputStream in = MIDletBridge.getResourceAsStream(getClass(), renwuPath+".list");
      DataInputStream dis = new DataInputStream(in);

       try
       {
         {
           byte catalogLength = dis.readByte();
           catalog = new byte[catalogLength];
           dis.readFully(catalog);
         }
         taskIndex = new int[catalog.length];

         int rowCount = dis.readUnsignedByte();
         taskNumbers = (int [][])Array.newInstance(int.class,new int[]{catalog.length,rowCount});

         int count = 0;
        for (int j = 0; j < catalog.length; j++)
        {
           taskIndex[j] = -1;
           if (catalog[j]==KIND_TWO)
           {
              taskIndex[j] = STRING_INDEX_FLAG | count; count++;
           }
        }

        if (count!=0)
        {
          taskStrings  = new String[count][];
        }

        for (int sc = 0; sc < count; sc++)
         taskStrings[sc] = new String[taskNumbers[0].length];

        for(int i=0;i<taskNumbers[0].length;i++)
        {
           count = 0;
           for(int j=0;j<catalog.length;j++)
           {
              if (catalog[j]==TYPE_THREE || catalog[j]==TYPE_ONE)
                 taskNumbers[j][i]= dis.readShort();
              else
              {
                int strLength = dis.readByte();
                if (strLength<0) strLength+=256;
                byte[] strBytes = new byte[strLength];
                dis.readFully(strBytes);
                taskStrings[count][i] = new String(strBytes,"UTF-8");
                count++;
              }
           }
        }

       }
       catch(Exception e)
       {
          GameMain.showFatalError(e.toString());
       }
       try
       {
          dis.close();
       }
       catch(IOException e)
       {
          GameMain.showFatalError(e.toString());
       }
   }


   /**
    * Column 4 of the /chenghao int table.
    */
   public int getBaseAttackStat(int row)
    { return this.numericTable[4][row]; }

   /**
    * Catalog column 1 of /renwu must be a string column.
    */
   public String getTaskTitle(int row)
   {
      return taskStrings[taskIndex[TASK_ONE]^STRING_INDEX_FLAG][row];
   }

   public int getBaseCritStat(int row)
    { return this.numericTable[6][row]; }

   public String getTaskText(int row)
   {
      return taskStrings[taskIndex[TASK_THREE]^STRING_INDEX_FLAG][row];
   }

   public int getBaseDefense(int row)
    { return this.numericTable[5][row]; }

 //loading all the achievements
   public void loadAchievements()
   {
       // Same layout and parse steps as loadTitles, read from /chengjiu.list into achNums, achStrs
       // and achIdx.
       byte []catalog;
     InputStream in = MIDletBridge.getResourceAsStream(getClass(), chengjiuPath+".list");
     DataInputStream dis = new DataInputStream(in);

     try
     {
       {
         byte catalogLength = dis.readByte();
         catalog = new byte[catalogLength];
         dis.readFully(catalog);
       }
       achIdx = new int[catalog.length];

       int rowCount = dis.readUnsignedByte();

       achNums = (int [][])Array.newInstance(int.class,new int[]{catalog.length,rowCount});

       int count = 0;
        for (int j = 0; j < catalog.length; j++)
        {
           achIdx[j] = -1;
           if (catalog[j]==KIND_TWO)
           {
              achIdx[j] = STRING_INDEX_FLAG | count; count++;
           }
        }

        if (count!=0)
        {
          achStrs = new String[count][];
        }

        for (int sc = 0; sc < count; sc++)
         achStrs[sc] = new String[achNums[0].length];

        for(int i=0;i<achNums[0].length;i++)
        {
           count = 0;
           for(int j=0;j<catalog.length;j++)
           {
              if (catalog[j]==TYPE_THREE || catalog[j]==TYPE_ONE)
                 achNums[j][i]= dis.readShort();
              else
              {
                int strLength = dis.readByte();
                if (strLength<0) strLength+=256;
                byte[] strBytes = new byte[strLength];
                dis.readFully(strBytes);
                achStrs[count][i] = new String(strBytes,"UTF-8");
                count++;
              }
           }
        }
     }

     catch(Exception e)
     {
        GameMain.showFatalError(e.toString());
     }
     try
     {
        dis.close();
     }
     catch(IOException e)
     {
       GameMain.showFatalError(e.toString());
     }
   }


   /**
    * Catalog column 4 of /chengjiu must be a string column.
    */
   public String getAchievementText(int row)
    { return this.achStrs[this.achIdx[ACH_FOUR]^STRING_INDEX_FLAG][row]; }

   public int getBaseLuckStat(int row)
    { return this.numericTable[7][row]; }

   public String getAchievementTitle(int row)
    { return this.achStrs[this.achIdx[ACH_ONE]^STRING_INDEX_FLAG][row]; }

    public int getRageCost(int row)
    { return this.numericTable[FIELD_NINETEEN][row]; }

    public int getRank(int row)
    { return this.numericTable[FIELD_EIGHTEEN][row]; }

   /**
    * Columns 10 and 9 of the /chenghao int table.
    */
   public int getHealth(int row)  { return numericTable[10][row]; }
   public int getBaseRageStat(int row) { return numericTable[9][row]; }

    public int getWeight(int row)
    { return this.numericTable[11][row]; }

    // Finds the row whose TYPE_ONE column is COLUMN_SEVEN and whose FIELD_SEVENTEEN column equals level; -1 if none.
   public int findIndexByLevel(int level)
   {
    int i;
     // The loop bound is the row count, and break keeps i at the first matching row.
     for( i=0;i<this.numericTable[TYPE_ONE].length;i++)
     {
        if (numericTable[TYPE_ONE][i]==COLUMN_SEVEN)
          if (numericTable[FIELD_SEVENTEEN][i]==level)
           break;
     }
     // Without a match the loop ends with i equal to the row count, which is turned into -1.
     if (i==this.numericTable[TYPE_ONE].length) i = -1;
     return i;
   }



    /**
     * Column 3 of the /jineng int table.
     */
    public int getSkillRank(int row)
    { return this.skillNumbers[SLOT_THREE][row]; }

    /**
     * Columns 4, 5 and 6 of the /renwu int table.
     */
    public int getTargetType(int row)
    { return this.taskNumbers[TASK_FOUR][row]; }

    public int getTaskTarget(int row)
    { return this.taskNumbers[TASK_FIVE][row]; }

    public int getTaskTargetCount(int row)
    { return this.taskNumbers[TASK_SIX][row]; }

    /**
     * Column 7 of the /renwu int table, written as a literal.
     */
    public int getTaskKind(int row)
    { return this.taskNumbers[7][row]; }

   public int getBaseLifeStat(int row) { return numericTable[8][row]; }

   public int getTaskRequiredLevel(int row)
    { return this.taskNumbers[TASK_TWO][row]; }

    public int getTaskRewardItem(int row)
    { return this.taskNumbers[TASK_THIRTEEN][row]; }

    public int getTaskRewardCount(int row)
    { return this.taskNumbers[TASK_FOURTEEN][row]; }

    /**
     * Reads column 11 of the /renwu int table, not the /jineng table.
     */
    public int getCastTime(int row) { return this.taskNumbers[TASK_ELEVEN][row]; }

    public int getTaskRewardExp(int row)
    { return this.taskNumbers[TASK_TWELVE][row]; }

    /**
     * Column 5 of the /chengjiu int table.
     */
    public int getAchievementColumn5(int row)
    { return this.achNums[ACH_FIVE][row]; }
}
