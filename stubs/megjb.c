/* Stand-in for the China Unicom SDK's native library megjb: empty, since loading it is all the channel does. */
