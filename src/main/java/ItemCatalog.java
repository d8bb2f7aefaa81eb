/**
 * Holds a world-positioned item pickup and static lookup tables that map an item type and level to
 * stat values and a display name. updatePosition turns the base coordinates into screen
 * coordinates through Camera's static offsets, and tryPlaceItem then tests the player against a
 * 20x20 square at that screen position. When they overlap, it moves the carried pair into the
 * player's first free slot. loadItemStats fills one shared static array on every call, so each
 * result is overwritten by the next lookup. Types 1 to 7 depend on the level, while types 8 and 9
 * ignore it.
 */
public final class ItemCatalog {
  public int screenY;
  public int carryY;
  public int baseY;
  public int baseX;
  /**
   * carryX and carryY are the pair copied into a player slot on pickup. A slot whose first entry
   * is 0 counts as empty, so a carryX of 0 would leave the slot looking free.
   */
  public int carryX;
  public int screenX;
  /**
   * Shared result buffer: loadItemStats returns this same array each time, so a caller that keeps
   * values across two lookups must copy them first.
   */
  public static int[] statValues = new int[5];
  
  public ItemCatalog(Camera camera, Player player) {
  }

  public final void updatePosition() {
    // Must run after the camera moves and before tryPlaceItem, which compares against these screen
    // coordinates.
    this.screenX = this.baseX + Camera.offsetX;
    this.screenY = this.baseY + Camera.offsetY;
  }

  public static int[] loadItemStats(int itemType, int itemLevel) {
    // Zeroing first means any unmatched type or level yields all zeros; for example type 1 with
    // level 4 returns [0,0,0,0,0].
    statValues[0] = 0;
    statValues[1] = 0;
    statValues[2] = 0;
    statValues[3] = 0;
    statValues[4] = 0;
    switch(itemType) {
    case 1:
      switch(itemLevel) {
      case 1:
        statValues[0] = 2000;
        statValues[1] = 20;
        break;
      case 2:
        statValues[0] = 15000;
        statValues[1] = 50;
        break;
      case 3:
        statValues[0] = 60000;
        statValues[1] = 100;
      }

      // Entries 2 to 4 are already zero from the reset above, so these writes leave the result
      // unchanged.
      statValues[2] = 0;
      statValues[3] = 0;
      statValues[4] = 0;
      break;
    case 2:
      switch(itemLevel) {
      case 1:
        statValues[0] = 6000;
        statValues[1] = 60;
        break;
      case 2:
        statValues[0] = 18000;
        statValues[1] = 120;
        // Level 2 is the only type-2 level that sets entry 2; levels 1 and 3 keep the reset zero
        // there.
        statValues[2] = -20;
        break;
      case 3:
        statValues[0] = 62000;
        statValues[1] = 110;
      }

      statValues[3] = 0;
      statValues[4] = 0;
      break;
    case 3:
      switch(itemLevel) {
      case 1:
        statValues[0] = 1000;
        statValues[1] = 0;
        statValues[2] = 5;
        break;
      case 2:
        statValues[0] = 2000;
        statValues[1] = 0;
        statValues[2] = 10;
        break;
      case 3:
        statValues[0] = 3000;
        statValues[1] = 0;
        statValues[2] = 15;
        break;
      case 4:
        statValues[0] = 4000;
        statValues[1] = 0;
        statValues[2] = 20;
        break;
      case 5:
        // Entry 0 here does not simply rise with level for every type; in type 7, level 5 gives
        // 60000 while level 6 gives 6000.
        statValues[0] = 10000;
        statValues[1] = 0;
        statValues[2] = 25;
        break;
      case 6:
        statValues[0] = 60000;
        statValues[1] = 0;
        statValues[2] = 30;
      }

      statValues[3] = 0;
      statValues[4] = 0;
      break;
    case 4:
      switch(itemLevel) {
      case 1:
        statValues[0] = 800;
        statValues[1] = 0;
        statValues[2] = 2;
        break;
      case 2:
        statValues[0] = 2000;
        statValues[1] = 0;
        statValues[2] = 5;
        break;
      case 3:
        statValues[0] = 4000;
        statValues[1] = 0;
        statValues[2] = 8;
        break;
      case 4:
        statValues[0] = 6000;
        statValues[1] = 0;
        statValues[2] = 10;
        break;
      case 5:
        statValues[0] = 19000;
        statValues[1] = 0;
        statValues[2] = 15;
        break;
      case 6:
        statValues[0] = 62000;
        statValues[1] = 0;
        statValues[2] = 20;
      }

      statValues[3] = 0;
      statValues[4] = 0;
      break;
    case 5:
      switch(itemLevel) {
      case 1:
        statValues[0] = 5000;
        statValues[1] = 10;
        statValues[2] = 5;
        break;
      case 2:
        statValues[0] = 5000;
        statValues[1] = 8;
        statValues[2] = 7;
        break;
      case 3:
        statValues[0] = 5000;
        statValues[1] = 15;
        statValues[2] = 0;
        break;
      case 4:
        statValues[0] = 5000;
        statValues[1] = 25;
        statValues[2] = -10;
        break;
      case 5:
        // Entries 1 and 2 can be negative; for example type 5 at level 5 returns [18000, -60, 100,
        // 0, 0].
        statValues[0] = 18000;
        statValues[1] = -60;
        statValues[2] = 100;
        break;
      case 6:
        statValues[0] = 60000;
        statValues[1] = -50;
        statValues[2] = -50;
      }

      statValues[3] = 0;
      statValues[4] = 0;
      break;
    case 6:
      switch(itemLevel) {
      case 1:
        statValues[0] = 5000;
        statValues[1] = 5;
        statValues[2] = 10;
        break;
      case 2:
        statValues[0] = 5000;
        statValues[1] = 7;
        statValues[2] = 8;
        break;
      case 3:
        statValues[0] = 5000;
        statValues[1] = 0;
        statValues[2] = 15;
        break;
      case 4:
        statValues[0] = 5000;
        statValues[1] = -10;
        statValues[2] = 25;
        break;
      case 5:
        statValues[0] = 18000;
        statValues[1] = 100;
        statValues[2] = -60;
        break;
      case 6:
        statValues[0] = 60000;
        statValues[1] = -50;
        statValues[2] = -50;
      }

      statValues[3] = 0;
      statValues[4] = 0;
      break;
    case 7:
      switch(itemLevel) {
      case 1:
        statValues[0] = 1000;
        statValues[1] = 0;
        statValues[2] = 5;
        break;
      case 2:
        statValues[0] = 2000;
        statValues[1] = 0;
        statValues[2] = 10;
        break;
      case 3:
        statValues[0] = 3000;
        statValues[1] = 0;
        statValues[2] = 15;
        break;
      case 4:
        statValues[0] = 14000;
        statValues[1] = 0;
        statValues[2] = 20;
        break;
      case 5:
        statValues[0] = 60000;
        statValues[1] = 0;
        statValues[2] = 25;
        break;
      case 6:
        statValues[0] = 6000;
        statValues[1] = 0;
        statValues[2] = 30;
      }

      statValues[3] = 0;
      statValues[4] = 0;
      break;
    case 8:
      // Types 8 and 9 take no level. They are the only types that put nonzero values in entry 3
      // and entry 4 respectively.
      statValues[0] = 100;
      statValues[1] = 0;
      statValues[2] = 0;
      statValues[3] = 50;
      statValues[4] = 0;
      break;
    case 9:
      statValues[0] = 300;
      statValues[1] = 0;
      statValues[2] = 0;
      statValues[3] = 0;
      statValues[4] = 70;
    }

    return statValues;
  }

  public static String getItemName(int itemType, int itemLevel) {
    // The default name is returned for any type or level with no case below. The keys match
    // loadItemStats: types 1 and 2 have levels 1 to 3, and types 3 to 7 have levels 1 to 6.
    String name = "无";
    switch(itemType) {
    case 1:
      switch(itemLevel) {
      case 1:
        name = "弯刀";
        break;
      case 2:
        name = "砍刀";
        break;
      case 3:
        name = "宽刃刀";
      }
      break;
    case 2:
      switch(itemLevel) {
      case 1:
        name = "短剑";
        break;
      case 2:
        name = "刺剑";
        break;
      case 3:
        name = "双刃剑";
      }
      break;
    case 3:
      switch(itemLevel) {
      case 1:
        name = "贴身甲";
        break;
      case 2:
        name = "锁子甲";
        break;
      case 3:
        name = "轻型甲";
        break;
      case 4:
        name = "骑兵甲";
        break;
      case 5:
        name = "圣殿甲";
        break;
      case 6:
        name = "水龙甲";
      }
      break;
    case 4:
      switch(itemLevel) {
      case 1:
        name = "皮靴";
        break;
      case 2:
        name = "硬皮靴";
        break;
      case 3:
        name = "白银靴";
        break;
      case 4:
        name = "黄金靴";
        break;
      case 5:
        name = "圣殿靴";
        break;
      case 6:
        name = "水龙靴";
      }
      break;
    case 5:
      switch(itemLevel) {
      case 1:
        name = "能量指环";
        break;
      case 2:
        name = "刺踢指环";
        break;
      case 3:
        name = "柄击指环";
        break;
      case 4:
        name = "暴风指环";
        break;
      case 5:
        name = "潜龙指环";
        break;
      case 6:
        name = "新月指环";
      }
      break;
    case 6:
      switch(itemLevel) {
      case 1:
        name = "野狼之链";
        break;
      case 2:
        name = "血妖之链";
        break;
      case 3:
        name = "猿猴之链";
        break;
      case 4:
        name = "曼陀之链";
        break;
      case 5:
        name = "狂热之链";
        break;
      case 6:
        name = "诅咒之链";
      }
      break;
    case 7:
      switch(itemLevel) {
      case 1:
        name = "皮盔";
        break;
      case 2:
        name = "硬皮盔";
        break;
      case 3:
        name = "白银盔";
        break;
      case 4:
        name = "黄金盔";
        break;
      case 5:
        name = "圣殿盔";
        break;
      case 6:
        name = "水龙盔";
      }
      break;
    case 8:
      name = "补血药水";
      break;
    case 9:
      name = "加魔药水";
    }

    return name;
  }

  public final boolean tryPlaceItem(Player player) {
    int[] bounds = player.getBounds();
    // Edges that only meet count as overlap. For example, a player at screenX 100 with box edges
    // -8 and 8 reaches 92..108, which meets an item square at 105..125.
    if(player.screenX + bounds[0] <= this.screenX + 20 && player.screenX + bounds[2] >= this.screenX && player.screenY + bounds[1] <= this.screenY + 20 && player.screenY + bounds[3] >= this.screenY) {
      for(int i = 0; i < player.slots.length; ++i) {
        // Takes the lowest-indexed free slot. After a successful copy the carry pair is zeroed, so
        // a second call cannot place the same item twice.
        if(player.slots[i][0] == 0) {
          player.slots[i][0] = this.carryX;
          player.slots[i][1] = this.carryY;
          this.carryX = 0;
          this.carryY = 0;
          return true;
        }
      }

      // Overlapping with every slot full returns false and keeps the carried values.
      return false;
    } else {
      // With no overlap nothing changes, but the result is still true, so callers cannot tell this
      // case apart from a successful placement.
      return true;
    }
  }
}
