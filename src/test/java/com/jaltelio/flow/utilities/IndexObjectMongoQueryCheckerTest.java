package com.jaltelio.flow.utilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

class IndexObjectMongoQueryCheckerTest {

	@Test
	void indexObjectBelongsToQueryOfItsFolderOnly() {
		ObjectId folder = new ObjectId();
		MongoQuery query = new MongoQuery();
		query.setFolderId(folder);
		ExsoFormContentIndexObject indexObject = new ExsoFormContentIndexObject();
		IndexObjectMongoQueryChecker checker = new IndexObjectMongoQueryChecker();

		// A new ObjectId built from the same hex string, so the match must rest on equal values,
		// not on the same instance.
		indexObject.setFolderId(new ObjectId(folder.toHexString()));
		assertTrue(checker.isIndexObjectInQuery(indexObject, query));

		// A fresh ObjectId never equals the folder's, so the object falls outside the query.
		indexObject.setFolderId(new ObjectId());
		assertFalse(checker.isIndexObjectInQuery(indexObject, query));
	}
}
