package unnamed;

/**
 * One entry of the item table. Kinds 0-7 are usable (0 potion, 2 revive), 10-19 equipment for bag
 * slot kind - 10, 20-29 spells, 30 quest items. Equipment data holds bonus triples (stat row,
 * value, third) from index 2; spell data holds power at 2 and energy, stored negative, at 3. Both
 * end in: required level of this step, level, max level, next id, upgrade cost.
 */
final class Item {

	short id;
	String name;
	int kind;
	short[] data;
	/**
	 * Only items with count > 0 are listed by fillFiltered.
	 */
	int count;
	int price;
	String description;
}
