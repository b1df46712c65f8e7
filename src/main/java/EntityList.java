/**
 * 
 * 
 * This class keeps track of entities in doubly linked lists: a pending
 * list from which entities are taken, and a chain of taken entities.
 * 
 * Once the pending list is empty, the iterator loops around the taken
 * entities. Which means that careful manipulation of the collection is
 * needed, or entities may never be processed.
 * 
 */
public final class EntityList {

	private Entity first; // first in list
	private Entity last; // last in list
	private Entity detached; // most recently detached entity
	private Entity head; // most recently taken entity
	private Entity cursor; // next entity returned

	/**
	 * This constructor links the given entities into the pending list in
	 * array order.
	 */
	public EntityList(Entity[] array) {

		/**
		 * Check to make sure we have at least one element in the array
		 */
		if (array.length < 1) {
			// if not, simply return
			return;
		}

		/**
		 * Set the first and last elements in the collection
		 */
		this.first = array[0];
		this.last = array[array.length - 1];

		/**
		 * Loop through and ensure each element in the array is pointed
		 * correctly (the ends are left null).
		 */
		for (int idx = 0; idx < array.length; idx++) {
			if (idx < array.length - 1) {
				array[idx].setNext(array[idx + 1]);
			} else {
				array[idx].setNext(null);
			}
			if (idx > 0) {
				array[idx].setPrev(array[idx - 1]);
			} else {
				array[idx].setPrev(null);
			}
		}

	}

	public final Entity getHead() {
		return this.head;
	}

	/**
	 * This method takes the first available item at the current position
	 * on the list.
	 * 
	 * @return the first item at the current position on the list
	 */
	public final Entity takeFirst() {
		// Moves the front of the pending list onto the end of the taken chain.
		if (this.first != null) {
			// take first entity and remove from pending list
			if (this.first.getNext() != null) {
				this.first.getNext().setPrev(null);
			}
			Entity result = this.first;
			this.first = this.first.getNext();
			result.setNext(null);
			// if there was a previously detached entity, then add result
			// to detach chain
			if (this.detached != null) {
				result.setPrev(this.detached);
				this.detached.setNext(result);
			}

			this.detached = result;
			// if needed make current entity the result
			if (this.cursor == null) {
				this.cursor = result;
			}
			if (this.head == null) {
				this.head = result;
			}
			// last is cleared once the pending list runs out, so addLast starts a new pending
			// list.
			if (this.last == result) {
				this.last = null;
			}
			return result;
		} else {

			// return the entity at the cursor on the detached chain
			Entity result = this.cursor;

			// reset cursor to head if need be
			if (this.cursor == null) {
				this.cursor = this.head;
				result = this.cursor;
			}

			// a list that never held an entity has nothing to return
			if (result != null) {
				this.cursor = this.cursor.getNext();
			}
			return result;
		}
	}

	/**
	 * Unlinks the entity from its chain and moves head, cursor and detached off it first, then
	 * appends it to the pending list so it is taken again later.
	 */
	public final void addLast(Entity entity) {

		if (entity.getPrev() != null) {
			entity.getPrev().setNext(entity.getNext());
		}

		if (entity.getNext() != null) {
			entity.getNext().setPrev(entity.getPrev());
		}

		if (this.cursor == entity) {
			this.cursor = entity.getNext();
		}

		if (this.head == entity) {
			this.head = entity.getNext();
		}

		if (this.detached == entity) {
			this.detached = entity.getPrev();
		}

		entity.setNext(null); // set entity next

		// An empty pending list makes the entity both first and last.
		if (this.first == null) {
			this.first = entity;
			entity.setPrev(null);
		}

		if (this.last != null) {
			entity.setPrev(this.last); // set entity prev
			this.last.setNext(entity); // set last next entity
		} else {
			entity.setPrev(null);
		}

		this.last = entity; // new last entity
	}

}
