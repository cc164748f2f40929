/*
 * Holds a fixed reference to a TaskHelper and nothing else.
 */
package com.melviria.launcherstyleoppof5theme.task;

class OwnerHolder {
      final TaskHelper owner;
     OwnerHolder(TaskHelper owner){
         this.owner = owner;
     }
}
