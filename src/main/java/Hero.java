/*
 * Holds one unit's stored stats and promotion state, looks its type data up in the shared
 * GameMain.effects table by unitId, and draws info panels for it through TaskScreen helpers. A
 * unit gets its values from init (scaled by a start level), initFromId (raw type base) or load.
 * After that, setLevel, onTurn, addStats and addCount change the stored fields. Both setLevel and
 * onTurn call promote once level reaches 4, and promote rolls specialSkillId only once per object.
 * save and load move twelve ints in one fixed order, so a new field must be added to both at the
 * same position. The drawing methods read static state such as TaskScreen.equippedTitle,
 * TaskScreen.slots and the image tables, so that state must be filled before any of them run.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A unit's stats and promotion state. Most base values come from GameMain.effects keyed by unitId;
 * level, injury, count, specialSkillId and promoted live only here and persist through save/load.
 */
public class Hero
   {
   /**
    * All fields are package-private ints, so drawCompare can read another Hero's stats directly.
    * critStat through rageStat hold current values, which already include level bonuses and
    * anything added by addStats. Within this class, injury is only set to 0 (init, initFromId) and
    * is otherwise just saved and loaded. count changes through addCount and is set to 1 only by
    * initFromId.
    */
   int critStat, attackStat, defense, luckStat, level, injury, unitId, count, specialSkillId, lifeStat, rageStat;
   /**
    * Holds 0 until promote() runs, then 1. promote() checks it, so specialSkillId is rolled once
    * per object, and a loaded promoted unit never rerolls. The tickCount path in setLevel leaves
    * this at 0, so the next onTurn on that unit still calls promote and replaces the
    * specialSkillId that setLevel wrote.
    */
   public int promoted = 0;
   /**
    * The kind is not stored. It is looked up from the type table on every call, so it always
    * follows unitId. The drawing methods compare it with ResourceTables.COLUMN_* constants to pick
    * a layout.
    */
   public int getKind()
      {
         return GameMain.effects.getItemKind(unitId);
      }
   
   // Base stat of the given unit minus the matching stat of the currently selected item.
   public int getStatDelta(int type, int unit)
      {
         // type picks the stat: 4 attack, 5 defense, 6 crit, 7 luck, 8 life, 9 rage, 10 getHealth,
         // 11 getWeight. Any other value returns 0. The item compared against is the static
         // TaskScreen.equippedTitle, not a parameter, and when it is null the plain type value is
         // returned. For example, base attack 200 against an item attack of 150 gives 50.
         int delta=0;
         switch(type) {
            case 4:
               delta=GameMain.effects.getBaseAttackStat(unit);
               if(TaskScreen.equippedTitle!=null)
                  {
                     delta-=TaskScreen.equippedTitle.getAttackStat();
                  }
               break;      
            case 5:
               delta=GameMain.effects.getBaseDefense(unit);
               if(TaskScreen.equippedTitle!=null)
                  {
                     delta-=TaskScreen.equippedTitle.getDefense();
                  }
               break;
            case 6:
               delta=GameMain.effects.getBaseCritStat(unit);
               if(TaskScreen.equippedTitle!=null)
                  {
                     delta-=TaskScreen.equippedTitle.getCritStat();
                  }
               break;
            case 7:
               delta=GameMain.effects.getBaseLuckStat(unit);
               if(TaskScreen.equippedTitle!=null)
                  {
                     delta-=TaskScreen.equippedTitle.getLuckStat();
                  }
               break;            
            case 8:
               // For 8 and 9 the item side comes from getBaseLifeStat and getBaseRageStat, which
               // read the item's type table. For 10 and 11 the item's current lifeStat and
               // rageStat fields are subtracted through the Copy getters.
               delta=GameMain.effects.getBaseLifeStat(unit);
               if(TaskScreen.equippedTitle!=null)
                  {
                     delta-=TaskScreen.equippedTitle.getBaseLifeStat();
                  }
               break;
            case 9:
               delta=GameMain.effects.getBaseRageStat(unit);
               if(TaskScreen.equippedTitle!=null)
                  {
                     delta-=TaskScreen.equippedTitle.getBaseRageStat();
                  }
               break;
            case 10:
               delta=GameMain.effects.getHealth(unit);
               if(TaskScreen.equippedTitle!=null)
                  {
                     delta-=TaskScreen.equippedTitle.getLifeStatCopy();
                  }
               break;
            case 11:
               delta=GameMain.effects.getWeight(unit);
               if(TaskScreen.equippedTitle!=null)
                  {
                     delta-=TaskScreen.equippedTitle.getRageStatCopy();
                  }
               break;
               
            }
         return delta;   
      }
      
      public int getStatOf(int id, Hero target)
         {
           // Reads stat id from target, not from this, using the same numbering as getStatDelta (4
           // attack through 9 rage). Ids outside 4..9 return 0. drawStats calls it once with this
           // and once with the equipped unit to get a difference.
           int stat=0;
           switch(id)
             {
             case 4:
                stat=target.getAttackStat();
                break;
             case 5:
                stat=target.getDefense();
                break;
             case 6:
                stat=target.getCritStat();
                break;
             case 7:
                stat=target.getLuckStat();
                break;
             case 8:
                stat=target.getLifeStatCopy();
                break;
      
             case 9:
                stat=target.getRageStatCopy();
                break;
             }
           return stat;
         }
         
         public void onTurn()
            {
               // Each call raises level by exactly one. From level 4 on, promote() is called every
               // turn, but it only rolls on the first call because of the promoted flag.
               level++;
               if(level>=4)
               {
                  promote();            
               }
               // Reached only when this increment makes level exactly 10. A unit pushed past 10 by
               // setLevel or loaded above 10 never matches here. Achievement 12 goes to
               // COLUMN_ONE, 13 to COLUMN_TWO and 14 to COLUMN_THREE, each with
               // TaskScreen.maxLevel. Other kinds unlock nothing.
               if(level==10)
                  {
                     if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_TWO)
                         GameMain.dialog.unlockAchievement(13,TaskScreen.maxLevel);
                     else if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_ONE)
                        GameMain.dialog.unlockAchievement(12,TaskScreen.maxLevel);
                     else if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_THREE)
                        GameMain.dialog.unlockAchievement(14,TaskScreen.maxLevel);
                  }
            }
            
            
            
        public void addCount(int amount)
         {
         // There is no bound or sign check, so a negative amount lowers count and can take it
         // below zero.
         count+=amount;
         }   
        /**
         * Builds a fresh unit of the given type at level startLevel. Each level adds 35 attack,
         * 15 defense, 2 crit and 1 luck to the type's base. For example, startLevel 3 gives
         * attackStat = base + 105 and defense = base + 45. The life and rage stats stay at the type's base.
         * count and specialSkillId are not reset here.
         */
        public void init(int type, int startLevel)
           {      
              attackStat=GameMain.effects.getBaseAttackStat(type)+(startLevel)*35;
              defense=GameMain.effects.getBaseDefense(type)+(startLevel)*15;
              luckStat=GameMain.effects.getBaseLuckStat(type)+(startLevel)*1;
              level=startLevel;
              // promote() reads promoted, which init leaves untouched. A Hero object that was
              // already promoted therefore keeps its earlier specialSkillId instead of rolling a
              // new one.
              if(level>=4)
              {
                 promote();
              }
              injury=0;
              critStat=GameMain.effects.getBaseCritStat(type)+(startLevel)*2;
              lifeStat=GameMain.effects.getBaseLifeStat(type);
              rageStat=GameMain.effects.getBaseRageStat(type);
              unitId=type;      
           }
            public void load(DataInputStream loadStream) {            
            try {
              // Fields are read in exactly the order save() writes them, and reading them in any
              // other order shifts every later value. If the stream fails midway, the fields
              // already read keep their new values and the rest keep their old ones.
              // GameMain.showFatalError is then called instead of throwing.
              critStat=loadStream.readInt();
              attackStat=loadStream.readInt();
              defense=loadStream.readInt();
              luckStat=loadStream.readInt();
              level=loadStream.readInt();
              injury=loadStream.readInt();
              unitId=loadStream.readInt();
              count=loadStream.readInt();              
              specialSkillId=loadStream.readInt();
              lifeStat=loadStream.readInt();
              rageStat=loadStream.readInt();
              promoted=loadStream.readInt();
              }
           catch (IOException ex)
              {
              GameMain.showFatalError(ex.toString());
              }
            
            }
            /**
             * Writes the twelve fields in the order load() expects: critStat, attackStat, defense,
             * luckStat, level, injury, unitId, count, specialSkillId, lifeStat, rageStat, promoted.
             */
            public void save(DataOutputStream dataStream) {            
               try {
                 // Each writeInt writes 4 big-endian bytes, so one unit takes exactly 48 bytes. On
                 // an IOException the remaining fields are not written, and
                 // GameMain.showFatalError is called instead of throwing.
                 dataStream.writeInt(critStat);
                 dataStream.writeInt(attackStat);
                 dataStream.writeInt(defense);
                 dataStream.writeInt(luckStat);
                 dataStream.writeInt(level);
                 dataStream.writeInt(injury);
                 dataStream.writeInt(unitId);
                 dataStream.writeInt(count);
                 dataStream.writeInt(specialSkillId);
                 dataStream.writeInt(lifeStat);
                 dataStream.writeInt(rageStat);
                 dataStream.writeInt(promoted);
            }
              catch (IOException ex)
                 {
                 GameMain.showFatalError(ex.toString());
                 }  

            }
            
         /**
          * Draws the unit's card. Kinds COLUMN_SIX and COLUMN_EIGHT show only a title and wrapped
          * description text. All other kinds show a grid of stat rows, each 17 px below the last.
          * row counts the rows drawn so far, so an optional row shifts everything below it.
          */
         public void drawCard(Graphics gCurrent, int startx, int starty)
            {
               // Each stat row sits at starty+5+row*17. For example, when the skill row is drawn
               // the attack row lands at starty+22; without it, at starty+5.
               int row=0;
               
              // The header frame is 150 px wide and starts at startx+17, 18 px above starty. The
              // title is then centred on the screen's middle column.
              TaskScreen.drawPanelFrame(gCurrent, startx+15+30-28, starty-28+10, 150, 16);
              
               if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_SIX||GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_EIGHT)
               {
                  gCurrent.setClip(startx+15+30,starty-28+5,86,25);
                  drawTitle(gCurrent, GameCanvas.screenWidth/2,starty-14-3);
                  
                  TaskScreen.drawPanelFrame(gCurrent, startx+15, starty+5+2, 152, 65);
                           
                  gCurrent.setClip(startx+15, starty+5, 152, 65);   
                  // This sets the shared static MenuScreen.textColor, which stays changed after
                  // this method returns. drawScrolledText then draws the type's description in an
                  // area 144 px wide, starting 10 px below starty.
                  MenuScreen.textColor=TaskScreen.lightTextColor;
                          MenuScreen.drawScrolledText(GameMain.graphics, GameMain.effects.getTitleDescription(unitId), 0, startx+15, starty+5+5, 144, 65);
                          
               }
               else
                  {
                     drawTitle(gCurrent, GameCanvas.screenWidth/2,starty-14-3);
                    if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_ONE||GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_TWO||GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_THREE||GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_FOUR)
                       {
                       // The level badge appears only for kinds COLUMN_ONE to COLUMN_FOUR. It
                       // draws sprite frame 11 and then the level number in style 1, both at
                       // startx+139.
                       TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx+15+30-4+176-90+12, starty-14, 11, 1);
                           TaskScreen.drawNumber(gCurrent, startx+15+30-4+176-90+12, starty-14,level, 1);
                       }
                  // This row appears only when the type has a non-zero unlock level. When it is
                  // skipped, row stays 0 and the stat rows move up one slot.
                  if(GameMain.effects.getSkillId(unitId)!=0)
                  {
                     TaskScreen.drawPanelFrame(gCurrent, startx+15, starty+5+row*17, 25*3, 12);
                     // Each cell first clips to a 35 px label area, so a long stat name stops
                     // before the value. The clip is then widened to imageSizes[3][2] before the
                     // value text is drawn.
                     gCurrent.setClip(startx+15, starty+5+row*17, 35, 14);
                     gCurrent.setColor(0xFFFFFF);
                     GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[9],startx+15,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);
                     gCurrent.setClip(startx+15, starty+5+row*17, TaskScreen.imageSizes[3][2], 14);
                     gCurrent.setColor(0xFFFFFF);
                     GameMain.drawTextAligned(gCurrent, GameMain.effects.getSkillName(GameMain.effects.getSkillId(unitId)),startx+15+25+11-5,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);
                     // The second column of every row starts 80 px to the right of the first.
                     TaskScreen.drawPanelFrame(gCurrent, startx+15+80, starty+5+row*17, 25*3, 12);
                     gCurrent.setClip(startx+15+80, starty+5+row*17, 35, 14);
                     gCurrent.setColor(0xFFFFFF);
                     GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[13],startx+15+80,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);
                     gCurrent.setClip(startx+15+80, starty+5+row*17, TaskScreen.imageSizes[3][2], 14);
                     gCurrent.setColor(0xFFFFFF);
                     // An specialSkillId of 0 means the unit was never promoted. Its name is looked up
                     // through id 0.
                     if(getSpecialSkillId()!=0){
                     GameMain.drawTextAligned(gCurrent, GameMain.effects.getSkillName(getSpecialSkillId()),startx+15+80+25+11-5,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);
                     }
                     else
                     {
                        GameMain.drawTextAligned(gCurrent, GameMain.effects.getSkillName(0),startx+15+80+25+11-5,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);   
                     }
                  row++;
                  }            
                  
                  TaskScreen.drawPanelFrame(gCurrent, startx+15, starty+5+row*17, 25*3, 12);
                  gCurrent.setClip(startx+15, starty+5+row*17, 35, 14);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[3],startx+15,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);
                  // A zero value is drawn in number style 0 with no sprite. Any other value,
                  // negative included, gets sprite frame 11 and style 4, with the number 8 px
                  // right of the sprite (startx+59 against startx+51).
                  if(attackStat==0)
                     TaskScreen.drawNumber(gCurrent, startx+8+15+25+11, starty+5+row*17+1,  attackStat, 0);
                  else
                     {
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx+15+25+11, starty+5+row*17+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+8+15+25+11, starty+5+row*17+1,  attackStat, 4);
                     }
                  TaskScreen.drawPanelFrame(gCurrent, startx+15+80, starty+5+row*17, 25*3, 12);
                  gCurrent.setClip(startx+15+80, starty+5+row*17, 35, 14);
                  gCurrent.setColor(0xFFFFFF);                  
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[4],startx+15+80,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);
                  if(critStat==0)
                     TaskScreen.drawNumber(gCurrent, startx+8+15+80+25+11, starty+5+row*17+1, critStat, 0);
                  else
                     {
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx+15+80+25+11, starty+5+row*17+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+8+15+80+25+11, starty+5+row*17+1, critStat, 4);
                     }
                  row++;
                  TaskScreen.drawPanelFrame(gCurrent, startx+15, starty+5+row*17, 25*3, 12);
                  gCurrent.setClip(startx+15, starty+5+row*17, 35, 14);
                  gCurrent.setColor(0xFFFFFF);                  
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[5],startx+15,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);
                  if(defense==0)
                     TaskScreen.drawNumber(gCurrent, startx+8+15+25+11, starty+5+row*17+1,  defense, 0);
                  else
                     {
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx+15+25+11, starty+5+row*17+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+8+15+25+11, starty+5+row*17+1,  defense, 4);
                     }
                  TaskScreen.drawPanelFrame(gCurrent, startx+15+80, starty+5+row*17, 25*3, 12);
                  gCurrent.setClip(startx+15+80, starty+5+row*17, 35, 14);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[6],startx+15+80,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);
                  if(luckStat==0)
                     TaskScreen.drawNumber(gCurrent, startx+8+15+80+25+11, starty+5+row*17+1, luckStat, 0);
                  else
                     {
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx+15+80+25+11, starty+5+row*17+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+8+15+80+25+11, starty+5+row*17+1, luckStat, 4);
                     }
                  row++;
                  TaskScreen.drawPanelFrame(gCurrent, startx+15, starty+5+row*17, 25*3, 12);
                  gCurrent.setClip(startx+15, starty+5+row*17, 35, 14);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[19],startx+15,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);                 
                  
                
                  if(lifeStat==0)
                     TaskScreen.drawNumber(gCurrent, startx+8+15+25+11, starty+5+row*17+1,  0, 0);
                  else
                     {
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx+15+25+11, starty+5+row*17+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+8+15+25+11, starty+5+row*17+1, lifeStat, 4);
                     }
                  TaskScreen.drawPanelFrame(gCurrent, startx+15+80, starty+5+row*17, 25*3, 12);
                  gCurrent.setClip(startx+15+80, starty+5+row*17, 35, 14);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[21],startx+80+15,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);                 
                  
                  if(rageStat==0)
                     TaskScreen.drawNumber(gCurrent, startx+8+15+80+25+11, starty+5+row*17+1, 0, 0);
                  else
                     {
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx+80+15+25+11, starty+5+row*17+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+8+15+80+25+11, starty+5+row*17+1, rageStat, 4);
                     }
                  row++;
                  
                  // Only COLUMN_SEVEN gets this extra red caption row under the grid.
                  if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_SEVEN)
                     {
                  // This caption takes the next row slot. With a skill row it lands at starty+73
                  // (row 4); without one, at starty+56 (row 3).
                  TaskScreen.drawPanelFrame(gCurrent, startx+15+25+5, starty+5+row*17, 25*4, 12);
                  gCurrent.setClip(startx+15+33, starty+5+row*17, 35*3, 13);
                  gCurrent.setColor(0xFF0000);
                  GameMain.drawTextAligned(gCurrent, "锻造专用材料",startx+15+33,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);                    

                     }   
                  }      
                  
            }
         /**
          * Like drawCard, but with 19 px rows, and it compares this unit with up to three others
          * (materialA, materialB, materialC), any of which may be null and then counts as 0. With
          * total true, each stat shows one number: own value plus the others. With total false, it
          * shows the own value, then a sprite and the others' sum separately. For example, with
          * attackStat 100, materialA.attackStat 20, materialB null and materialC.attackStat 5, total shows 125,
          * and non-total shows 100 and 25.
          */
         public void drawCompare(Graphics gCurrent, int startx, int starty, Hero materialA, Hero materialB, Hero materialC, boolean total)
            {
               // Rows here are 19 px apart: y = starty+5+row*19. Unlike drawCard, the skill row is
               // always drawn and no title or badge is drawn. With COLUMN_FIVE the attack row is
               // at starty+43, otherwise at starty+24.
               int row=0;
               if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_SIX||GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_EIGHT)
               {
                  TaskScreen.drawPanelFrame(gCurrent, startx+15, starty+5+2, 152, 65);
                           
                  gCurrent.setClip(startx+15, starty+5, 152, 65);   
                  // This is the same description panel as in drawCard, and MenuScreen.textColor
                  // again stays changed afterwards.
                  MenuScreen.textColor=TaskScreen.lightTextColor;
                          MenuScreen.drawScrolledText(GameMain.graphics, GameMain.effects.getTitleDescription(unitId), 0, startx+15, starty+5+5, 144, 65);
               }
               else
                  {
                  TaskScreen.drawPanelFrame(gCurrent, startx+15, starty+5+row*19, 25*3, 11);
                  gCurrent.setClip(startx+15+0, starty+5+row*19, 23+2, 11+4);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[9],startx+15+0,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);
                  // Both branches draw the same thing. getSkillName is called with the skill id
                  // even when it is 0.
                  if(GameMain.effects.getSkillId(unitId)!=0)
                  {   
                     gCurrent.setClip(startx+5+15+0+23, starty+5+row*19, TaskScreen.imageSizes[3][2], 11+2);
                     GameMain.drawTextAligned(gCurrent, GameMain.effects.getSkillName(GameMain.effects.getSkillId(unitId)),startx+5+15+0+23,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);                 
   
                  }
                  else
                     {
                  gCurrent.setClip(startx+5+15+0+23, starty+5+row*19, TaskScreen.imageSizes[3][2], 11+2);
                  GameMain.drawTextAligned(gCurrent, GameMain.effects.getSkillName(GameMain.effects.getSkillId(unitId)),startx+5+15+0+23,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);                                    
                     }
                  TaskScreen.drawPanelFrame(gCurrent, startx+15+80, starty+5+row*19, 25*3, 11);
                  gCurrent.setClip(startx+15+80+0, starty+5+row*19, 23+2, 11+4);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[13],startx+15+80+0,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);                         
         
                  // The special-skill cell starts 33 px into the second column. When
                  // specialSkillId is 0, id 0 is looked up, so both branches pass the value of
                  // specialSkillId.
                  if(getSpecialSkillId()!=0){
                  gCurrent.setClip(startx+15+80+0+33, starty+5+row*19, TaskScreen.imageSizes[3][2], 11+2);                     
                  GameMain.drawTextAligned(gCurrent, GameMain.effects.getSkillName(specialSkillId),startx+15+80+0+33,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);
                  }
                  else
                     {
                  gCurrent.setClip(startx+15+80+0+33, starty+5+row*19, TaskScreen.imageSizes[3][2], 11+2);                     
                  GameMain.drawTextAligned(gCurrent, GameMain.effects.getSkillName(0),startx+15+80+0+33,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);                     
                     }
                  row++;
                  // COLUMN_FIVE adds a label-only row, which pushes the stat rows down by one.
                  if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_FIVE)
                  {
                     TaskScreen.drawPanelFrame(gCurrent, startx+15, starty+5+row*19, 25*3, 11);
                     gCurrent.setClip(startx+15+0, starty+5+row*19, 23+2, 11+2);
                     gCurrent.setColor(0xFFFFFF);
                     GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[10],startx+15+0,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);
                     row++;
                  }                  
                  TaskScreen.drawPanelFrame(gCurrent, startx+15, starty+5+row*19, 25*3, 11);
                  gCurrent.setClip(startx+15+0, starty+5+row*19, 23+2, 11+2);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[3],startx+15+0,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);
                  if(total) 
                     {
                        // The other units' current fields are summed, including any level bonuses
                        // they carry. addStats, by contrast, adds only the material's type base
                        // values, so this preview can differ from what addStats applies.
                        TaskScreen.drawNumber(gCurrent, startx+15+25+11+0-11, starty+5+row*19+1, attackStat+(materialA!=null? materialA.attackStat:0)+(materialB!=null? materialB.attackStat:0)+(materialC!=null? materialC.attackStat:0), 0);
                     }
                  else
                  {
                     int added=(materialA!=null? materialA.attackStat:0)+(materialB!=null? materialB.attackStat:0)+(materialC!=null? materialC.attackStat:0);
                  TaskScreen.drawNumber(gCurrent, startx+15+25+11+0-11, starty+5+row*19+1, attackStat, 0);
                  // In the non-total form the own value sits at startx+40. The added sum, drawn
                  // with sprite frame 11 and style 4, sits 23 px further right at startx+63.
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx+15+25+11+23+0-11, starty+5+row*19+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+15+25+11+23+0-11, starty+5+row*19+1,added , 4);
                  }
                  TaskScreen.drawPanelFrame(gCurrent, startx+15+80, starty+5+row*19, 25*3, 11);
                  gCurrent.setClip(startx+15+80+0, starty+5+row*19, 23+2, 11+2);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[4],startx+15+80+0,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);
                  if(total) 
                     {
                        int combined=(materialA!=null? materialA.critStat:0)+(materialB!=null? materialB.critStat:0)+(materialC!=null? materialC.critStat:0)+critStat;
                        TaskScreen.drawNumber(gCurrent, startx+15+80+25+11+0-11, starty+5+row*19+1, combined, 0);
                     }
                  else
                  {
                     int added=(materialA!=null? materialA.critStat:0)+(materialB!=null? materialB.critStat:0)+(materialC!=null? materialC.critStat:0);
                  TaskScreen.drawNumber(gCurrent, startx+15+80+25+11+0-11, starty+5+row*19+1, critStat, 0);
                  // For crit, defense, luck, life and rage the sprite is drawn 2 px left of the
                  // added number. For attack, sprite and number share the same x.
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx-2+15+80+25+11+23+0-11, starty+5+row*19+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+15+80+25+11+23+0-11, starty+5+row*19+1, added, 4);
                  }
                  row++;
                  TaskScreen.drawPanelFrame(gCurrent, startx+15, starty+5+row*19, 25*3, 11);
                  gCurrent.setClip(startx+15+0, starty+5+row*19, 23+2, 11+2);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[5],startx+15+0,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);                  
                  if(total)
                     TaskScreen.drawNumber(gCurrent, startx+15+25+11+0-11, starty+5+row*19+1,  defense+(materialA!=null? materialA.defense:0)+(materialB!=null? materialB.defense:0)+(materialC!=null? materialC.defense:0), 0);
                  else
                  {
         
                     int added=(materialA!=null? materialA.defense:0)+(materialB!=null? materialB.defense:0)+(materialC!=null? materialC.defense:0);
                  TaskScreen.drawNumber(gCurrent, startx+15+25+11+0-11, starty+5+row*19+1, defense, 0);
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx-2+15+25+11+23+0-11, starty+5+row*19+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+15+25+11+23+0-11, starty+5+row*19+1, added, 4);
                  }
                  TaskScreen.drawPanelFrame(gCurrent, startx+15+80, starty+5+row*19, 25*3, 11);
                  gCurrent.setClip(startx+15+80+0, starty+5+row*19, 23+2, 11+2);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[6],startx+80+15+0,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);
                  if(total)
                     TaskScreen.drawNumber(gCurrent, startx+15+80+25+11+0-11, starty+5+row*19+1,  luckStat+(materialA!=null? materialA.luckStat:0)+(materialB!=null? materialB.luckStat:0)+(materialC!=null? materialC.luckStat:0), 0);
                  else
                  {
                     int added=(materialA!=null? materialA.luckStat:0)+(materialB!=null? materialB.luckStat:0)+(materialC!=null? materialC.luckStat:0);
                  TaskScreen.drawNumber(gCurrent, startx+15+80+25+11+0-11, starty+5+row*19+1, luckStat, 0);
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx-2+15+80+25+11+23+0-11, starty+5+row*19+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+15+80+25+11+23+0-11, starty+5+row*19+1, added, 4);
                  }
                  row++;
                  TaskScreen.drawPanelFrame(gCurrent, startx+15, starty+5+row*19, 25*3, 11);
                  gCurrent.setClip(startx+15, starty+5+row*19, 23+2, 11+2);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[19],startx+15+0,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);                 
                  
                
                  if(total)
                     TaskScreen.drawNumber(gCurrent, startx+15+25+11+0-11, starty+5+row*19+1, lifeStat+(materialA!=null? materialA.lifeStat:0)+(materialB!=null? materialB.lifeStat:0)+(materialC!=null? materialC.lifeStat:0), 0);
                  else
                  {         
                     int added=(materialA!=null? materialA.lifeStat:0)+(materialB!=null? materialB.lifeStat:0)+(materialC!=null? materialC.lifeStat:0);
                  TaskScreen.drawNumber(gCurrent, startx+15+25+11+0-11, starty+5+row*19+1, lifeStat, 0);
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx-2+0+15+25+11-11+23, starty+5+row*19+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+15+25+11+0-11+23, starty+5+row*19+1, added, 4);
                  }
                  TaskScreen.drawPanelFrame(gCurrent, startx+15+80, starty+5+row*19, 25*3, 11);
                  gCurrent.setClip(startx+15+80, starty+5+row*19, 23+2, 11+2);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[21],startx+15+80,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);           
                  if(total)
                  {
                     int combined=rageStat+(materialA!=null? materialA.rageStat:0)+(materialB!=null? materialB.rageStat:0)+(materialC!=null? materialC.rageStat:0);
                     TaskScreen.drawNumber(gCurrent, startx+15+80+25+11+0-11, starty+5+row*19+1 , combined, 0);
                  }
                  else
                  {
                     int added=(materialA!=null? materialA.rageStat:0)+(materialB!=null? materialB.rageStat:0)+(materialC!=null? materialC.rageStat:0);
                     
                  TaskScreen.drawNumber(gCurrent, startx+15+80+25+11+0-11, starty+5+row*19+1, rageStat, 0);
                  TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx-2+15+80+25+11+0-11+23, starty+5+row*19+1, 11, 4);
                  TaskScreen.drawNumber(gCurrent, startx+15+80+25+11+0-11+23, starty+5+row*19+1, added, 4);
                  }
                  row++;
                  if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_SEVEN)
                     {
                  // Here the COLUMN_SEVEN caption is drawn in white inside a 92 px frame. drawCard
                  // draws the same text in red inside a 100 px frame.
                  TaskScreen.drawPanelFrame(gCurrent, startx+15+23+5, starty+5+row*19, 23*4, 11);
                  gCurrent.setClip(startx+15+33, starty+5+row*19, 23*3, 11+2);
                  gCurrent.setColor(0xFFFFFF);
                  GameMain.drawTextAligned(gCurrent, "锻造专用材料",startx+15+33,starty+5+row*19,  Graphics.LEFT|Graphics.TOP);                    
                     }
                  }      
            }
            
            /**
             * Draws the title, an optional level badge, a portrait, and a grid of this unit's
             * stats 4..9 minus equipped's. equipped must be non-null, because getStatOf dereferences
             * it.
             */
            public void drawStats(Graphics gCurrent, Hero equipped, int startx, int starty)
               {
                  // The frame, title and level badge repeat drawCard's header at the same
                  // positions and under the same kind test.
                  TaskScreen.drawPanelFrame(gCurrent, startx+15+30-28, starty-28+10, 150, 16);
                  drawTitle(gCurrent, GameCanvas.screenWidth/2,starty-14-3);
                  if(getKind()==ResourceTables.COLUMN_ONE||getKind()==ResourceTables.COLUMN_TWO||getKind()==ResourceTables.COLUMN_THREE||getKind()==ResourceTables.COLUMN_FOUR)
                     {
                     TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx+15+30-4+176-90+12, starty-14, 11, 1);
                      TaskScreen.drawNumber(gCurrent, startx+15+30-4+176-90+12, starty-14,level, 1);
                     }
                     {
                     // imageSizes[22][2] and [22][3] serve as the width and height of one portrait
                     // frame. Image 22 is shifted up by height*unitId, so only the frame for this
                     // unitId falls inside the clip. For example, with a 40 px frame height and
                     // unitId 3 the image top is at starty-120.
                     gCurrent.setClip(startx+15+20,starty,TaskScreen.imageSizes[22][2] ,TaskScreen.imageSizes[22][3] );
                     gCurrent.drawImage(TaskScreen.images[22],startx+15+20,starty - TaskScreen.imageSizes[22][3]*(getUnitId()),Graphics.LEFT|Graphics.TOP);
                     }
                  int stat=0;
                  int column=0,row=0;
                  // Stats 4..9 laid out in a two-column grid, showing this unit's value against
                  // equipped's.
                  for(int j=4;j<10;j++)
                     {
                     stat=j;
                     // Stat 4 sits at column 0, row 0, and stat 5 at column 0, row 1 only because
                     // of the row++ at the loop end. Stats 6 and 7 fill column 1, rows 0 and 1,
                     // and stats 8 and 9 share row 2. Every later stat sets row explicitly, so the
                     // row++ matters only between 4 and 5.
                     if(j==6)
                        {
                        column=1;
                        row=0;
                        }
                     else if(j==7)
                        {
                        column=1;
                        row=1;
                        }
                     else if(j==8)
                        {
                        column=0;
                        row=2;
                        }
                     else if(j==9)
                        {
                        column=1;
                        row=2;
                        }
                     
                      TaskScreen.drawPanelFrame(gCurrent, startx+15+80*column, starty+5+row*17, 36*2+2, 11+1);
                      gCurrent.setClip(startx+15+80*column, starty+5+row*17, 36+2, 11*2+2);
                      gCurrent.setColor(0xFFFFFF);
                      // labelIndex is j+11, so stat names 15 to 20 label these cells. drawCard
                      // uses names 3 to 6, 19 and 21 instead.
                      int labelIndex=j-3+14;
                      GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[labelIndex],startx+15+80*column,starty+5+row*17,  Graphics.LEFT|Graphics.TOP);
                      // The difference is recomputed in each branch. Positive gives frame 11 and
                      // style 4. Zero gives style 0 and shows 0. Negative gives frame 12 and style
                      // 5 with the absolute value. For example, attack 120 against an equipped 150
                      // gives -30, shown as 30 in style 5.
                      if(getStatOf(stat,this)-getStatOf(stat, equipped)>0)
                        {
                      TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], 80*column+(startx+15+36+11-10), starty+5+row*17+1, 11, 4);
                      TaskScreen.drawNumber(gCurrent, startx+15+36+11-4+80*column, starty+5+row*17+1,getStatOf(stat,this)-getStatOf(stat, equipped), 4);
                        
                        }
                     else if(getStatOf(stat,this)-getStatOf(stat, equipped)==0) 
                        {                    
                        TaskScreen.drawNumber(gCurrent, startx+15+36+11-4+80*column, starty+5+row*17+1,getStatOf(stat, equipped)-getStatOf(stat,this), 0);
                        }
                           else
                              {
                              
                      TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], 80*column+(startx+15+36+11-10), starty+5+row*17+1, 12, 5);
                      TaskScreen.drawNumber(gCurrent, startx+15+36+11-4+80*column, starty+5+row*17+1,Math.abs(getStatOf(stat,this)-getStatOf(stat, equipped)), 5);
                              }
                  row++;
                   }
                  
                  
   }
   /**
    * Adds the base stats of material's unit type to this unit, using the same getter-to-field
    * pairing as init(). material's own levelled values are not used. There is no cap, so repeated
    * calls keep accumulating.
    */
   public void addStats(Hero material)
          {
          // material is used only for its unitId and must be non-null. Passing this adds the
          // unit's own type base once more.
          attackStat+=GameMain.effects.getBaseAttackStat(material.getUnitId());
           defense+=GameMain.effects.getBaseDefense(material.getUnitId());
           luckStat+=GameMain.effects.getBaseLuckStat(material.getUnitId());
           critStat+=GameMain.effects.getBaseCritStat(material.getUnitId());
           lifeStat+=GameMain.effects.getBaseLifeStat(material.getUnitId());
           rageStat+=GameMain.effects.getBaseRageStat(material.getUnitId());
          } 
       
   /**
    * Returns 18 for COLUMN_ONE only when slot 0 holds unit 55, otherwise 0. COLUMN_TWO gets 6 and
    * COLUMN_THREE gets 12. TaskScreen.slots[0] must be non-null when this unit is COLUMN_ONE.
    */
   public int getClassBonus()
      {
         int bonus=0;
         if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_ONE)
            {
            if(TaskScreen.slots[0].getUnitId()==55)
               {
               bonus=18;
               }
            else bonus=0;
            }
         else if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_TWO)
            bonus=6;
         else if(GameMain.effects.getItemKind(unitId)==ResourceTables.COLUMN_THREE)
            bonus=12;
         else bonus=0;
         return bonus;
      }
   /**
    * Runs at most once, guarded by promoted. specialSkillId becomes 10 plus the value returned by
    * randomInRange(0, 5). getSpecialIndex later subtracts that 10 again.
    */
   public void promote() 
      {
      if(promoted!=1)
        {
        promoted=1;
        specialSkillId=GameHelper.randomInRange(0, 5)+10;
        }
      }
   /**
    * Unlike init(), this adds the level bonuses on top of the current stats instead of rebuilding
    * them from the base. Calling it twice adds the bonuses twice. For example, level 5 adds 175
    * attack, 75 defense, 10 crit and 5 luck.
    */
   public void setLevel(int level)
      {
       // level is overwritten, not increased, but the bonus is added on top of the current stats.
       // For example, setLevel(5) after init(type, 3) leaves attackStat at base+105+175.
       this.level=level;
       attackStat+=this.level*35;
       defense+=this.level*15;
       critStat+=this.level*2;
       luckStat+=this.level*1;
       // The level-4 check uses the new level. Below 4, this call touches neither
       // GameMain.tickCount nor promote.
       if(this.level>=4)
           {
           // A non-zero GameMain.tickCount is used as specialSkillId instead of a random roll and is
           // then cleared, so it applies to one unit only. In that path promoted is not set.
           if(GameMain.tickCount!=0)
            { 
            specialSkillId=GameMain.tickCount;
            GameMain.tickCount=0;
            }
          else
          promote();
           }
      }
   public void drawSkills(Graphics gCurrent, int startx, int starty)
      {
      // The clip is reset to the full screen first, so a clip left from an earlier cell cannot cut
      // the portrait. The source region is frame unitId of image 22, drawn 5 px above starty.
      gCurrent.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
      GameMain.display.drawRegionToBuffer(TaskScreen.images[22], 0,TaskScreen.imageSizes[22][3]*(getUnitId()),TaskScreen.imageSizes[22][2] ,TaskScreen.imageSizes[22][3],  GameCanvas.boolsToIndex(false,false),startx+15+20,starty-5,Graphics.LEFT|Graphics.TOP);

      
      int stat=0;
       // row starts at 2 and y works out to starty+row*14, since the +5 and -5 cancel. The first
       // shown stat sits at starty+28, and later ones follow 14 px apart, with no gaps left for
       // skipped stats.
       int row=2;
      // Only stats that differ from the selected item get a row.
      for(int j=4;j<10;j++)
      {
       int labelIndex=j-3+14;
       stat=j;
       // getStatDelta compares this unit's type base values, not its levelled fields, with
       // TaskScreen.equippedTitle. Levels and addStats changes therefore never show here, and
       // stats 10 and 11 are never asked for.
       int delta=getStatDelta(stat,getUnitId());
       if(delta!=0)
         {
       TaskScreen.drawPanelFrame(gCurrent, startx+15+6, starty+5+row*14-5, 100, 13);
       gCurrent.setClip(startx+15, starty+5+row*14-5, 100, 13);
       gCurrent.setColor(0xFFFFFF);
       
       GameMain.drawTextAligned(gCurrent, TaskScreen.statNames[labelIndex],startx+15+10,starty+5+row*14-5,  Graphics.LEFT|Graphics.TOP);
               
       // Positive deltas use frame 11 and style 4. Negative deltas use frame 12 and style 5 with
       // the absolute value, matching drawStats. For example, a delta of -25 shows 25.
       if(delta>0)
               {
             TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx+100-20+11, starty+5+row*14+1-5, 11, 4);
             TaskScreen.drawNumber(gCurrent, startx+100-20+11, starty+5+row*14+1-5, delta, 4);
               
               }
            else 
                 {               
            TaskScreen.drawSpriteFrame(gCurrent, TaskScreen.images[1], startx+100-20+11, starty+5+row*14+1-5, 12, 5);
            TaskScreen.drawNumber(gCurrent, startx+100-20+11, starty+5+row*14+1-5,Math.abs(delta), 5);
                 }
            row++;
         }
      }
      }
   public int getBaseLifeStat()
      {
       // Reads the type table for unitId, not the lifeStat field, so level and addStats changes
       // are ignored. getStatDelta calls this on the equipped item for stat 8.
       return GameMain.effects.getBaseLifeStat(unitId);
      }
    /**
     * Unlike init(), this takes the raw base stats with no level bonus. level comes from the
     * type's requirement, count starts at 1, and promote() is never called, even when that level
     * is 4 or more.
     */
    public void initFromId(int id)
           {      
              attackStat=GameMain.effects.getBaseAttackStat(id);
              defense=GameMain.effects.getBaseDefense(id);
              luckStat=GameMain.effects.getBaseLuckStat(id);
              level=GameMain.effects.getRequiredLevel(id);
              injury=0;
              critStat=GameMain.effects.getBaseCritStat(id);
              // count is set to 1 here, while init leaves count as it was. Neither method changes
              // specialSkillId or promoted.
              count=1;
              lifeStat=GameMain.effects.getBaseLifeStat(id);
              rageStat=GameMain.effects.getBaseRageStat(id);
              unitId=id;      
         }
    // Title colour follows the quality tier: by level for ids up to 28, by id range otherwise.
    public void drawTitle(Graphics gCurrent, int x,int y)
       {
      // Resetting the clip to the full screen means no clip set by the caller cuts the title.
      gCurrent.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
      // Ids up to 28 and id 55 get a prefix string before the title, and they are drawn 15 px left
      // of x.
      if(unitId<=28||unitId==55)
         x-=15;
       if(unitId<=28)   
         {
         // For ids up to 28, colour and prefix follow level: 3 or below 0xFFFFFF, 4 to 6 0x00f0ff,
         // 7 to 8 0xF782F9, 9 and above 0xFDBF3B. For example, unitId 10 at level 7 takes the
         // third tier.
         if(level<=3)
            {
            gCurrent.setColor(0xFFFFFF);
            GameMain.drawTextAligned(gCurrent, "普通的"+ GameMain.effects.getTitle(unitId), x,y, Graphics.HCENTER|Graphics.TOP);
            }
         else if(level<=6)
         {
            gCurrent.setColor(0x00f0ff);
            GameMain.drawTextAligned(gCurrent, "优良的"+ GameMain.effects.getTitle(unitId), x,y, Graphics.HCENTER|Graphics.TOP);
         }
         else if(level<=8)
          {
             gCurrent.setColor(0xF782F9);
             GameMain.drawTextAligned(gCurrent, "英雄的"+ GameMain.effects.getTitle(unitId), x,y, Graphics.HCENTER|Graphics.TOP);
          }
         else
          {
             gCurrent.setColor(0xFDBF3B);
             GameMain.drawTextAligned(gCurrent, "史诗的"+ GameMain.effects.getTitle(unitId), x,y, Graphics.HCENTER|Graphics.TOP);

          }
         }
      else if(unitId==55)
          {
             gCurrent.setColor(0xFDBF3B);
             GameMain.drawTextAligned(gCurrent, "史诗的"+ GameMain.effects.getTitle(unitId), x,y, Graphics.HCENTER|Graphics.TOP);
          }
        else if(unitId>=29&&unitId<=39)
           {
           gCurrent.setColor(0xFFFFFF);
           GameMain.drawTextAligned(gCurrent, GameMain.effects.getTitle(unitId), x,y, Graphics.HCENTER|Graphics.TOP);
           }
        else if(unitId>=40&&unitId<=45)
           {
           gCurrent.setColor(0x00f0ff);
           GameMain.drawTextAligned(gCurrent, GameMain.effects.getTitle(unitId), x,y, Graphics.HCENTER|Graphics.TOP);
           }
        else if(unitId>=46&&unitId<=49)
           {
           gCurrent.setColor(0xF782F9);
           GameMain.drawTextAligned(gCurrent, GameMain.effects.getTitle(unitId), x,y, Graphics.HCENTER|Graphics.TOP);
           }
        else if(unitId>=50&&unitId<=54)
           {
           gCurrent.setColor(0xFDBF3B);
           GameMain.drawTextAligned(gCurrent, GameMain.effects.getTitle(unitId), x,y, Graphics.HCENTER|Graphics.TOP);
           }
        else
           {
           gCurrent.setColor(0x00f0ff);
           GameMain.drawTextAligned(gCurrent, GameMain.effects.getTitle(unitId), x,y, Graphics.HCENTER|Graphics.TOP);
           }
       }
   public int getBaseRageStat()
      {
       // This is the type table's rage value, independent of the rageStat field. getStatDelta
       // subtracts it for stat 9.
       return GameMain.effects.getBaseRageStat(unitId);
      }
   public int getCount()
      {
       return count;
      }
   public int getRageCost()
      {
       // Looked up from the type table each call, so it is not part of the saved state.
       return GameMain.effects.getRageCost(unitId);
      }
   public int getLevel()
      {
       return level;
      }
   public int getLifeStat()
      {
       return lifeStat;
      }
   public int getRageStat()
      {
       return rageStat;
      }
   public int getAttackStat()
      {
       return attackStat;
      }
   public int getDefense()
      {
       return defense;
      }
   public int getCritStat()
      {
       return critStat;
      }
   public int getLuckStat()
      {
       return luckStat;
      }
      public int getCritStatCopy()
            {
             // getCritStatCopy, getLifeStatCopy and getRageStatCopy return the same fields as
             // getCritStat, getLifeStat and getRageStat. getStatOf and getStatDelta use the Copy
             // forms.
             return critStat;
            }
   public int getLifeStatCopy()
      {
       return lifeStat;
      }
   public int getRageStatCopy()
   
      {
       return rageStat;
      }
   public int getSoldiers()
      {
       // Comes from the type table's rank for unitId, so it follows the type and is never saved.
       return GameMain.effects.getRank(unitId);
      }
   public int getUnitId()
      {
       return unitId;
      }
   public int getSpecialSkillId()
      {
       return specialSkillId;
      }
   public int getTypeIndex()
      {
       // Returns the same getSkillId value that drawCard tests to decide whether to draw its skill
       // row, and that drawCompare shows in its first cell.
       return GameMain.effects.getSkillId(unitId);
      }
      
   /**
    * Returns -1 before level 4. From level 4 it returns specialSkillId minus 10, so the random part of
    * the bonus comes back; for example, specialSkillId 13 gives 3. For an unpromoted unit at level 4
    * or more with specialSkillId 0, this returns -10.
    */
   public int getSpecialIndex()
      {
         int delta=-1;
         if(level>=4)
         delta=specialSkillId-10;
         return delta;        
      }
   public int getNextExp()
      {
         // The experience needed grows by 7 per level from a base of 49. For example, level 3
         // needs 70 and level 10 needs 119.
         return 49+(level*7);
      }
   }
