package com.norvavan.avatar.entity

// The older screens' entity types that have no class of their own here are the bean classes.
typealias AvatarList = com.norvavan.avatar.bean.AvatarList
typealias BaseResult<T> = com.norvavan.avatar.bean.BaseResult<T>
typealias Category = com.norvavan.avatar.bean.Category
typealias CategoryList = com.norvavan.avatar.bean.CategoryList
typealias Keyword = com.norvavan.avatar.bean.Keyword
typealias Level0Item = com.norvavan.avatar.bean.Level0Item
typealias Level1Item = com.norvavan.avatar.bean.Level1Item
